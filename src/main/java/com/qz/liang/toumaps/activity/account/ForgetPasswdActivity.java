/*
 * Resets a forgotten password in two server round trips. requestCheckCode validates the phone
 * number, starts a 60-second countdown on the code button and asks the server for a check code.
 * resetPasswd validates the form and posts phone, code, codeId and the encoded new password. Both
 * posts use this activity as callback, and onResult routes by tag to handleCodeResponse or
 * handleResetResponse. The codeId from the first reply is kept in a field and sent with the second
 * request, so a reset without a successful code request sends -1.
 */
package com.qz.liang.toumaps.activity.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.entity.ApiResponse;
import com.qz.liang.toumaps.util.PasswdEncoder;
import com.qz.liang.toumaps.util.RegexValidator;
import com.qz.liang.toumaps.util.http.HttpCallback;
import com.qz.liang.toumaps.util.http.HttpUtil;
import com.qz.liang.toumaps.util.timer.CountdownListener;
import com.qz.liang.toumaps.util.timer.CountdownTimer;
import com.qz.liang.toumaps.widget.dialog.ToastUtil;
import com.qz.liang.toumaps.widget.dialog.TouMapsProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ForgetPasswdActivity extends Activity implements 
	OnClickListener, HttpCallback, CountdownListener {
	
	/**
	 * Clears requestingCode, then reads codeId and exist from the body. An unparseable reply or a
	 * failure stops the countdown so the user can ask again at once; on failure, exist false
	 * selects the unknown-phone message. Only a success stores codeId for resetPasswd.
	 */
	private void handleCodeResponse(String res) {
		requestingCode = false;
		ApiResponse response = ApiResponse.parse(res);
		if(response == null) {
			ToastUtil.showToast(ForgetPasswdActivity.this, 
					getString(R.string.req_fail_try_again),Toast.LENGTH_SHORT);
			stopCountDown();
		}else {
			// These defaults survive a missing body or missing keys, so a failure without an exist
			// flag gets the generic message.
			int codeId = 0;
			boolean exist = true;
			JSONObject body = response.getBodyObject();
			if(body != null) {
				try {
					codeId = body.getInt("codeId");
					exist = body.getBoolean("exist");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(response.isFailure()) {
				if(!exist) {
					ToastUtil.showToast(ForgetPasswdActivity.this, 
							getString(R.string.phone_not_exist),Toast.LENGTH_SHORT);
				}else {
					ToastUtil.showToast(ForgetPasswdActivity.this, 
							"获取验证码失败",Toast.LENGTH_SHORT);
				}
				stopCountDown();
			}else {
				this.codeId = codeId;
			}
		}
	}
	
	private Button codeButton = null;
	
	/**
	 * Loaded in onCreate, before any click can reach requestCheckCode or onTick.
	 */
	private String countDownFormat = null;
	
	/**
	 * Non-null only while a countdown runs; stopCountDown nulls it, and onDestroy stops it.
	 */
	private CountdownTimer countDownTimer = null;
	
	/**
	 * Stops the timer if one is running, then restores the button's clickability, background and
	 * label. Because it does nothing to a missing timer, every response path can call it.
	 */
	public void stopCountDown() {
		if(countDownTimer != null) {
			countDownTimer.stopTimer();
			countDownTimer = null;
		}
		codeButton.setClickable(true);
		codeButton.setBackgroundResource(R.drawable.bg_login_forget_passwd);
		codeButton.setText(getString(R.string.get_check_code));
	}
	
	/**
	 * Tags passed to HttpUtil.post and switched on in onResult; they must differ and be constants
	 * to serve as case labels.
	 */
	private final int codeRequestId = 10;
	private boolean requestingCode = false;
	/**
	 * A pending request, an empty phone or a number rejected by RegexValidator each end here with
	 * a toast, before any state changes.
	 */
	private void requestCheckCode() {
		if(requestingCode) {
			ToastUtil.showToast(ForgetPasswdActivity.this, getString(R.string.wait),
					Toast.LENGTH_SHORT);
			return;
		}
		
		String phone = ((EditText) findViewById(R.id.et_phone)).getText().toString().trim();
		if(phone.equals("")) {
			ToastUtil.showToast(ForgetPasswdActivity.this, getString(R.string.hint_phone),
					Toast.LENGTH_SHORT);
			return;
		}
		if(!RegexValidator.isMobileNumber(phone)) {
			ToastUtil.showToast(ForgetPasswdActivity.this, getString(R.string.phone_num_err),
					Toast.LENGTH_SHORT);
			return;
		}
		
		requestingCode = true;
		
		// The button first shows the template with 60 in place of {sec}. The timer is built from
		// the same count and reports the remaining count through onTick.
		int countSeconds = 60;
		codeButton.setClickable(false);
		codeButton.setBackgroundResource(R.drawable.bg_btn_check_code_disabled);
		// the format string carries a {sec} placeholder for the remaining seconds
		codeButton.setText(countDownFormat.replaceAll("\\{sec\\}", String.valueOf(countSeconds)));
		countDownTimer = new CountdownTimer(countSeconds, 1);
		countDownTimer.setListener(this);
		countDownTimer.start();
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair ("phone", phone));
		
		HttpUtil.post("https://server.example/app/phone/account/getPasswdCheckCode", 
				params, codeRequestId, this);
	}

	@Override
	public void onTick(CountdownTimer timer, int total, int remain) {
		codeButton.setText(countDownFormat.replaceAll("\\{sec\\}", String.valueOf(remain)));
		if(remain < 1) {
			stopCountDown();
		}
	}
	
	private TouMapsProgressDialog progressDialog = null;
	
	private boolean submitting = false;
	private final int resetRequestId = 20;
	/**
	 * Stays -1 until handleCodeResponse sees a success.
	 */
	private int codeId = -1;
	/**
	 * Checks the pending flag, then phone, code, password and confirmation in that order, stopping
	 * at the first problem with a matching toast. Only after every check passes does it set
	 * submitting and show the dialog.
	 */
	private void resetPasswd() {
		if(submitting) {
			ToastUtil.showToast(ForgetPasswdActivity.this, getString(R.string.wait),
					Toast.LENGTH_SHORT);
			return;
		}
		
		String phone = ((EditText) findViewById(R.id.et_phone)).getText().toString().trim();
		if(phone.equals("")) {
			ToastUtil.showToast(ForgetPasswdActivity.this, getString(R.string.hint_phone),
					Toast.LENGTH_SHORT);
			return;
		}
		if(!RegexValidator.isMobileNumber(phone)) {
			ToastUtil.showToast(ForgetPasswdActivity.this, getString(R.string.phone_num_err),
					Toast.LENGTH_SHORT);
			return;
		}
		
		String code = ((EditText) findViewById(R.id.et_code)).getText().toString().trim();
		if(code.equals("")) {
			ToastUtil.showToast(ForgetPasswdActivity.this, getString(R.string.hint_check_code),
					Toast.LENGTH_SHORT);
			return;
		}
		
		String passwd = ((EditText) findViewById(R.id.et_passwd)).getText().toString().trim();
		if(passwd.equals("")) {
			ToastUtil.showToast(ForgetPasswdActivity.this, getString(R.string.hint_passwd),
					Toast.LENGTH_SHORT);
			return;
		}
		
		String conPasswd = ((EditText) findViewById(R.id.et_con_passwd)).getText().toString().trim();
		if(conPasswd.equals("")) {
			ToastUtil.showToast(ForgetPasswdActivity.this, getString(R.string.hint_check_repeat_passwd),
					Toast.LENGTH_SHORT);
			return;
		}
		
		// Both values are trimmed, so leading or trailing spaces never cause a mismatch.
		if(!passwd.equals(conPasswd)) {
			ToastUtil.showToast(ForgetPasswdActivity.this, getString(R.string.con_passwd_err),
					Toast.LENGTH_SHORT);
			return;
		}
		
		submitting = true;
		progressDialog.show(getString(R.string.wait));
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("code", code));
		params.add(new BasicNameValuePair("codeId", String.valueOf(codeId)));
		// Only the encoded password is sent; the confirmation copy serves only the equality check.
		params.add(new BasicNameValuePair("passwd", PasswdEncoder.encode(passwd)));
		
		HttpUtil.post("https://server.example/app/phone/account/resetPasswd", params, resetRequestId, this);
	}
	
	/**
	 * Clears submitting and the dialog before parsing, so every outcome allows another try.
	 */
	private void handleResetResponse(String res) {
		submitting = false;
		progressDialog.dismiss();
		ApiResponse response = ApiResponse.parse(res);
		if(response == null) {
			ToastUtil.showToast(ForgetPasswdActivity.this, getString(R.string.req_fail_try_again),
					Toast.LENGTH_SHORT);
			return;
		}
		
		JSONObject body = response.getBodyObject();
		
		if(response.isSuccess()) {
			ToastUtil.showToast(ForgetPasswdActivity.this, getString(R.string.msg_reset_passwd_success),
					Toast.LENGTH_SHORT);
			finish();
		}else {
			// The true defaults mean a failure body without these keys gets the generic failure
			// message; a wrong code is reported before an unknown phone.
			boolean codeOk = true;
			boolean phoneOk = true;
			if(body != null) {
				try {
					codeOk = body.getBoolean("code");
					phoneOk = body.getBoolean("exist");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(!codeOk) {
				ToastUtil.showToast(ForgetPasswdActivity.this, getString(R.string.check_code_err),
						Toast.LENGTH_SHORT);
			}else if(!phoneOk) {
				ToastUtil.showToast(ForgetPasswdActivity.this, getString(R.string.phone_not_exist),
						Toast.LENGTH_SHORT);
			}else {
				ToastUtil.showToast(ForgetPasswdActivity.this, getString(R.string.msg_reset_passwd_fail),
						Toast.LENGTH_SHORT);
			}
		}
	}
	
	@Override
	public void onResult(Object tag, String res) {
		// The tag is the Integer passed to HttpUtil.post by one of the two request methods.
		switch((Integer)tag) {
			case codeRequestId:
				handleCodeResponse(res);
				break;
			case resetRequestId:
				handleResetResponse(res);
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.btn_code:
				requestCheckCode();
				break;
			case R.id.btn_submit:
				resetPasswd();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_passwd);
		
		((TextView)findViewById(R.id.tvTitle)).setText(getResources().getText(R.string.forget_passwd).toString());
		
		findViewById(R.id.back).setOnClickListener(this);
		this.countDownFormat = this.getString(R.string.back_wrok_count);
		codeButton = (Button) findViewById(R.id.btn_code);
		codeButton.setOnClickListener(this);
		
		findViewById(R.id.btn_submit).setOnClickListener(this);
		
		// Created up front because resetPasswd shows it without a null check.
		progressDialog = new TouMapsProgressDialog(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		// Stops the countdown so it does not keep ticking after the screen is gone.
		if(countDownTimer != null) {
			countDownTimer.stopTimer();
		}
		super.onDestroy();
	}
	
}
