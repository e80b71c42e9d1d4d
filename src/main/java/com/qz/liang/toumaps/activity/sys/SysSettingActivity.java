/*
 * Settings menu that opens the About and feedback screens and lets a signed-in user log out. The
 * logout item is offered only if preferences hold an account when the screen is created. Logging
 * out notifies the IM receiver, hides the item, and clears the stored account and friends.
 */
package com.qz.liang.toumaps.activity.sys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.util.im.broadcast.IMAccountRecerver;
import com.qz.liang.toumaps.widget.dialog.ToastUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * @TODO 系统设置
 * @ClassName SysSettingActivity
 */
public class SysSettingActivity extends Activity implements View.OnClickListener {

	/**
	 * Read once in onCreate and used only to decide whether logout is offered.
	 */
	private UserInfo currentUser = null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:// 返回
			finish();
			break;
		case R.id.item_about:// 关于
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.item_feed_back:// 意见反馈
			startActivity(new Intent(this, FeedBackActivity.class));
			break;
		case R.id.item_logout:// 注销登陆
			// The IM side is told first. Then the item is hidden so it cannot be tapped again, and
			// the stored account and friends are removed.
			IMAccountRecerver.sendLogout(this);
			findViewById(R.id.item_logout).setVisibility(View.GONE);
			AppPreferences preferences = new AppPreferences(this);
			preferences.clearAccount();
			preferences.clearFriends();
			ToastUtil.showToast(this, "已退出登陆", Toast.LENGTH_SHORT);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys_setting);

		((TextView) findViewById(R.id.tvTitle)).setText(getResources()
				.getText(R.string.sys_setting).toString());
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.item_about).setOnClickListener(this);
		findViewById(R.id.item_feed_back).setOnClickListener(this);

		currentUser = new AppPreferences(this).getAccount();
		// Without an account the item is hidden and gets no listener, so the logout branch in
		// onClick is reached only for a signed-in user.
		if (currentUser == null) {
			findViewById(R.id.item_logout).setVisibility(View.GONE);
		} else {
			findViewById(R.id.item_logout).setOnClickListener(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
