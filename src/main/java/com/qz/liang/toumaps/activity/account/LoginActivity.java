/*
 * Logs a user in by phone and password, and also opens password recovery and registration. login
 * validates the input, clears any stored account and posts the phone with the encoded password.
 * onResult parses the reply and, on success, stores the returned account and closes the screen.
 * Registration runs for a result, and if an account is stored when it returns, the user moves on
 * to CompleteRegActivity to finish the profile.
 */
package com.qz.liang.toumaps.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.entity.ApiResponse;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.util.PasswdEncoder;
import com.qz.liang.toumaps.util.http.HttpCallback;
import com.qz.liang.toumaps.util.http.HttpUtil;
import com.qz.liang.toumaps.widget.dialog.ToastUtil;
import com.qz.liang.toumaps.widget.dialog.TouMapsProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginActivity extends Activity implements 
	OnClickListener,HttpCallback{
	
	/**
	 * Created in onCreate, shown by login and dismissed by onResult.
	 */
	private TouMapsProgressDialog progressDialog = null;

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.btn_login:
				login();
				break;
			case R.id.btn_froget_passwd:
				startActivity(new Intent(this, ForgetPasswdActivity.class));
				break;
			case R.id.btn_reg:
				startActivityForResult(new Intent(this, RegisterActivity.class), registerRequestCode);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		progressDialog = new TouMapsProgressDialog(LoginActivity.this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_reg).setOnClickListener(this);
		findViewById(R.id.btn_froget_passwd).setOnClickListener(this);
	}
	
	private boolean loggingIn = false;
	
	/**
	 * Rejects re-entry and empty fields with toasts before any state changes.
	 */
	private void login() {
		
		if(loggingIn) {
			ToastUtil.showToast(LoginActivity.this, getString(R.string.wait),Toast.LENGTH_SHORT);
			return;
		}
		
		String phone = ((EditText) findViewById(R.id.et_phone)).getText().toString().trim();
		if(phone.equals("")) {
			ToastUtil.showToast(LoginActivity.this, getString(R.string.hint_phone),Toast.LENGTH_SHORT);
			return;
		}

		String passwd = ((EditText) findViewById(R.id.et_passwd)).getText().toString().trim();
		if(passwd.equals("")) {
			ToastUtil.showToast(LoginActivity.this, getString(R.string.hint_passwd),Toast.LENGTH_SHORT);
			return;
		}
		
		// Clearing the stored account before posting means a failed login leaves no account stored
		// rather than the previous one.
		AppPreferences ap = new AppPreferences(this);
		ap.clearAccount();
		
		loggingIn = true;
		progressDialog.show(getString(R.string.logining));
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair ("phone", phone));
		params.add(new BasicNameValuePair ("passwd", PasswdEncoder.encode(passwd)));
		params.add(new BasicNameValuePair ("key", ""));
		
		HttpUtil.post("https://server.example/app/phone/account/login", 
				params, null, this);
	}
	
	/**
	 * Lets onActivityResult recognise the return from RegisterActivity.
	 */
	private final int registerRequestCode = 16;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After registration the stored account is checked instead of resultCode, so the redirect
		// happens whenever RegisterActivity saved an account, whatever result it set.
		switch(requestCode) {
			case registerRequestCode:
				AppPreferences ap = new AppPreferences(this);
				if(ap.getAccount() != null) {
					startActivity(new Intent(this, CompleteRegActivity.class));
					finish();
				}
			default:
				break;
		}
	}

	@Override
	public void onResult(Object tag, String res) {
		// The flag and dialog are reset first, so every branch allows a retry.
		loggingIn = false;
		progressDialog.dismiss();
		ApiResponse response = ApiResponse.parse(res);
		if(response == null) {
			ToastUtil.showToast(LoginActivity.this, 
					getString(R.string.req_fail_try_again),Toast.LENGTH_SHORT);
		}else  {
			if(!response.isSuccess()) {
				ToastUtil.showToast(this,getString(R.string.login_err) ,
						Toast.LENGTH_SHORT);
				return;
			}
			
			// A success whose body does not parse into a user gets its own failure message, and
			// nothing is saved.
			UserInfo user = UserInfo.fromJsonObject(response.getBodyObject());
			if(user == null) {
				ToastUtil.showToast(this, getString(R.string.login_fail),Toast.LENGTH_SHORT);
				return;
			}
			
			AppPreferences ap = new AppPreferences(this);
			ap.saveAccount(user);
			
			// The toast is the welcome text, a comma and the nickname of the account just saved.
			ToastUtil.showToast(this,getString(R.string.login_welcome) + ","+user.getNickName()
					, Toast.LENGTH_SHORT);
			finish();
		}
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
	
}
