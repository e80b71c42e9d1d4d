/*
 * Changes the logged-in user's password. onCreate loads the stored account and closes the screen
 * if there is none; otherwise it sets up the form. submitModify checks the old password, the new
 * password and its confirmation, then posts the account key with both passwords encoded by
 * PasswdEncoder. onResult parses the reply and reports success, an invalid login, a wrong old
 * password or a generic failure. The submitting flag keeps a second submit from starting while one
 * is pending.
 */
package com.qz.liang.toumaps.activity.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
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
import org.json.JSONObject;

public class ModifyPasswdActivity extends Activity implements 
	OnClickListener,HttpCallback{
	
	/**
	 * True from the post until onResult runs.
	 */
	private boolean submitting = false;
	private TouMapsProgressDialog progressDialog = null;
	/**
	 * Stored account whose key authenticates the request; it is null only when onCreate has
	 * finished the screen without registering any click handler.
	 */
	private UserInfo user = null;
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.btn_submit:
				submitModify();
				break;
		}
	}
	
	/**
	 * Stops at the first empty field or mismatch with its own toast; nothing is sent until every
	 * check passes.
	 */
	private void submitModify() {
		if(submitting) {
			ToastUtil.showToast(this, getString(R.string.wait),Toast.LENGTH_SHORT);
			return;
		}
		String passwd = ((EditText) findViewById(R.id.et_old)).getText().toString().trim();
		if(passwd.equals("")) {
			ToastUtil.showToast(ModifyPasswdActivity.this, getString(R.string.hint_old_passwd),Toast.LENGTH_SHORT);
			return;
		}
		
		String newPasswd = ((EditText) findViewById(R.id.et_new)).getText().toString().trim();
		if(newPasswd.equals("")) {
			ToastUtil.showToast(ModifyPasswdActivity.this, getString(R.string.hint_new_passwd),Toast.LENGTH_SHORT);
			return;
		}

		String newConPasswd = ((EditText) findViewById(R.id.et_con_passwd)).getText().toString().trim();
		if(newConPasswd.equals("")) {
			ToastUtil.showToast(ModifyPasswdActivity.this, getString(R.string.hint_new_passwd_confirm),Toast.LENGTH_SHORT);
			return;
		}
		
		// Both new values are trimmed before comparing, and because they are equal past this
		// point, encoding the confirmation copy sends the new password.
		if(!newPasswd.equals(newConPasswd)) {
			ToastUtil.showToast(ModifyPasswdActivity.this, getString(R.string.con_passwd_err),Toast.LENGTH_SHORT);
			return;
		}
		
		submitting = true;
		progressDialog.show(getString(R.string.wait));
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair ("key", user.getKey()));
		params.add(new BasicNameValuePair ("oldPasswd", PasswdEncoder.encode(passwd)));
		params.add(new BasicNameValuePair ("newPasswd", PasswdEncoder.encode(newConPasswd)));
		
		HttpUtil.post("https://server.example/app/phone/account/modifyPasswd", 
				params, null, this);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = new AppPreferences(this).getAccount();
		// Finishing without setContentView means the click handlers and progressDialog are never
		// set up.
		if(user == null) {
			ToastUtil.showToast(this, getString(R.string.msg_relogin),Toast.LENGTH_SHORT);
			finish();
		}else {
			setContentView(R.layout.activity_modify_passwd);
			((TextView)findViewById(R.id.tvTitle)).setText(getResources().getText(R.string.modify_passwd).toString());
			findViewById(R.id.back).setOnClickListener(this);
			findViewById(R.id.btn_submit).setOnClickListener(this);
			progressDialog = new TouMapsProgressDialog(this);
		}
	}



	@Override
	public void onResult(Object tag, String res) {
		// The flag and dialog are reset before parsing, so any outcome lets the user retry.
		submitting = false;
		progressDialog.dismiss();
		ApiResponse response = ApiResponse.parse(res);
		if(response == null) {
			ToastUtil.showToast(ModifyPasswdActivity.this, 
					getString(R.string.req_fail_try_again),Toast.LENGTH_SHORT);
			return;
		}
		
		JSONObject body = response.getBodyObject();
		
		if(response.isSuccess()) {
			ToastUtil.showToast(ModifyPasswdActivity.this, getString(R.string.msg_modify_passwd_success)
					,Toast.LENGTH_SHORT);
			finish();
		}else if(response.isLoginInvalid()){
			ToastUtil.showToast(ModifyPasswdActivity.this, getString(R.string.msg_relogin), Toast.LENGTH_SHORT);
		}else {
			// Defaults to true, so a failure body without an oldPasswd flag gets the generic
			// message; only an explicit false blames the old password.
			boolean passwdOk = true;
			if(body != null) {
				try {
					passwdOk = body.getBoolean("oldPasswd");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(!passwdOk) {
				ToastUtil.showToast(ModifyPasswdActivity.this, 
						getString(R.string.msg_old_passwd_err),Toast.LENGTH_SHORT);
			}else {
				ToastUtil.showToast(ModifyPasswdActivity.this, 
						getString(R.string.msg_modify_fail),Toast.LENGTH_SHORT);
			}
		}
	}
	
	@Override
	protected void onResume() {
		// Paired with the onPause call for analytics session tracking.
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
