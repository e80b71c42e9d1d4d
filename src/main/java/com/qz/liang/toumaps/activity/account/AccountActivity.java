/*
 * Shows the saved account's nickname, account number and head image, and opens the screens for
 * editing the profile, password and phone number. Handlers are wired once in onCreate, while the
 * account fields are filled in onResume through showAccount, so they reflect the stored account
 * each time the screen returns to the front.
 */
package com.qz.liang.toumaps.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.util.ImageOptionsHolder;
import com.umeng.analytics.MobclickAgent;

/**
 * @TODO 我的帐号：头像、昵称、帐号，以及修改资料、修改密码、修改手机号
 * @ClassName AccountActivity
 */
public class AccountActivity extends Activity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:// 返回
			finish();
			break;
		case R.id.item_edit_info:// 修改资料
			startActivity(new Intent(this, CompleteRegActivity.class));
			break;
		case R.id.item_modify_passwd:// 修改密码
			startActivity(new Intent(this, ModifyPasswdActivity.class));
			break;
		case R.id.item_modify_phone:// 修改手机号
			startActivity(new Intent(this, ModifyPhoneActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);

		((TextView) findViewById(R.id.tvTitle)).setText(getResources()
				.getText(R.string.my_account).toString());
		// The back button and the three items share one listener, which onClick switches on view
		// id.
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.item_edit_info).setOnClickListener(this);
		findViewById(R.id.item_modify_passwd).setOnClickListener(this);
		findViewById(R.id.item_modify_phone).setOnClickListener(this);
	}

	/**
	 * The account is read again on every resume, because the profile screen saves a new one.
	 */
	private void showAccount() {
		UserInfo user = new AppPreferences(this).getAccount();
		if (user == null) {
			// With no stored account the screen closes instead of showing blank fields.
			finish();
			return;
		}
		((TextView) findViewById(R.id.tv_nick_name)).setText(user.getNickName());
		((TextView) findViewById(R.id.tv_account)).setText(String.valueOf(user.getAccount()));
		ImageView ivHead = (ImageView) findViewById(R.id.iv_head_img);
		String headImg = user.getHeadImg();
		// An empty image name shows the bundled default head drawable. Any other name is appended
		// to the server's head-image folder and loaded over the network.
		if (headImg.equals("")) {
			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.com_bth_user_head,
					ivHead, ImageOptionsHolder.getDisplayOptions());
		} else {
			ImageLoader.getInstance().displayImage(
					"http://server.example/app/uploadFile/userHeadImg/" + headImg,
					ivHead, ImageOptionsHolder.getDisplayOptions());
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
		showAccount();
	}

}
