/*
 * Takes free-text feedback and posts it with the stored account key, and the server's reply comes
 * back through onResult. submitFeedback sets isSubmitting and shows the progress dialog. onResult
 * clears the flag and dismisses the dialog. Only a success reply thanks the user and closes the
 * screen.
 */
package com.qz.liang.toumaps.activity.sys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.entity.ApiResponse;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.util.http.HttpCallback;
import com.qz.liang.toumaps.util.http.HttpUtil;
import com.qz.liang.toumaps.widget.dialog.ToastUtil;
import com.qz.liang.toumaps.widget.dialog.TouMapsProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * @TODO 用户反馈
 * @ClassName FeedBackActivity
 */
public class FeedBackActivity extends Activity implements View.OnClickListener,
		HttpCallback {

	/**
	 * True from a valid submit until onResult runs. While it is set, further submit clicks only
	 * show a toast.
	 */
	private boolean isSubmitting = false;
	private TouMapsProgressDialog progressDialog = null;

	/**
	 * submitFeedback提交用户反馈(网络请求)
	 */
	private void submitFeedback() {
		if (isSubmitting) {
			ToastUtil.showToast(this, "正在提交", Toast.LENGTH_SHORT);
			return;
		}

		EditText et_content = (EditText) findViewById(R.id.et_content);
		// Trimming makes input that is only whitespace count as empty, so it is rejected before
		// any request is made.
		String content = et_content.getText().toString().trim();

		if (content.equals("")) {
			ToastUtil.showToast(this, "请输入您宝贵的意见", Toast.LENGTH_SHORT);
			return;
		}

		isSubmitting = true;
		// The dialog is created on the first submit and reused on later ones.
		if (progressDialog == null) {
			progressDialog = new TouMapsProgressDialog(this);
		}
		progressDialog.show();

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		UserInfo account = new AppPreferences(this).getAccount();
		// With no stored account an empty key is sent, so the request is still made without a
		// signed-in user.
		nvps.add(new BasicNameValuePair("key",
				(account == null) ? "" : account.getKey()));
		nvps.add(new BasicNameValuePair("content", content));
		// Passing this as the callback sends the reply to onResult.
		HttpUtil.post(
				"http://server.travelapp.example/api/phone/sys/feedback",
				nvps, null, this);
	}

	@Override
	public void onResult(Object object, String result) {
		// The flag is reset before parsing, so every outcome, including an unreadable reply,
		// allows another submit.
		isSubmitting = false;
		progressDialog.dismiss();
		ApiResponse response = ApiResponse.parse(result);
		// A null parse result shows the retry message and keeps the screen open.
		if (response == null) {
			ToastUtil.showToast(this, getString(R.string.req_fail_try_again),
					Toast.LENGTH_SHORT);
			return;
		}

		// A failure response shows a failure toast and the screen stays open.
		if (response.isFailure()) {
			ToastUtil.showToast(this, "提交失败", Toast.LENGTH_SHORT);
			return;
		}

		// A response that is neither a failure nor a success shows nothing and leaves the screen
		// open.
		if (response.isSuccess()) {
			ToastUtil.showToast(this, "感谢您宝贵的意见!", Toast.LENGTH_SHORT);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_submit:
			submitFeedback();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);

		((TextView) findViewById(R.id.tvTitle)).setText(getResources()
				.getText(R.string.feed_back).toString());
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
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
