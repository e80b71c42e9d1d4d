/*
 * Shows the app name and the installed version, read from the package manager, with a back button
 * in the title bar.
 */
package com.qz.liang.toumaps.activity.sys;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qz.liang.toumaps.R;
import com.umeng.analytics.MobclickAgent;

/**
 * @TODO 关于：应用名称和版本
 * @ClassName AboutActivity
 */
public class AboutActivity extends Activity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:// 返回
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		((TextView) findViewById(R.id.tvTitle)).setText(getResources()
				.getText(R.string.about).toString());
		findViewById(R.id.back).setOnClickListener(this);

		((TextView) findViewById(R.id.tv_app_name)).setText(getString(R.string.app_name));
		// Stays empty when the package lookup throws, so the screen still opens without a version
		// number.
		String versionName = "";
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.label_version)
				.replaceAll("\\{version\\}", versionName));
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
