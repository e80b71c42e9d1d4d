/*
 * Drives both sides of adding a friend over HTTP. startAddFriend stores the target ID and opens an
 * input dialog. When the dialog returns its text through OnRemarkDlgStr, a request is posted with
 * the user's key, that ID and the text. agreeFriend shows a progress dialog and posts an
 * acceptance for a request ID. Both posts reply to onResult, which uses the request code to pick a
 * handler; each handler shows a toast and, on success, notifies the registered
 * FriendRequestCallback.
 */
package com.qz.liang.toumaps.business.friend;

import android.content.Context;
import android.widget.Toast;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.entity.ApiResponse;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.util.http.HttpCallback;
import com.qz.liang.toumaps.util.http.HttpUtil;
import com.qz.liang.toumaps.widget.dialog.ComInputDlg;
import com.qz.liang.toumaps.widget.dialog.RemarkFriendDialog.OnRemarkDlgListener;
import com.qz.liang.toumaps.widget.dialog.ToastUtil;
import com.qz.liang.toumaps.widget.dialog.TouMapsProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友请求管理器，发送/接受好友请求
 */
public class FriendRequestManager implements HttpCallback, OnRemarkDlgListener {
	/** 发送好友请求的HTTP标识 */
	private final int ADD_FRIEND_REQ_CODE = 10;
	/** 同意好友请求的HTTP标识 */
	private final int AGREE_FRIEND_REQ_CODE = 12;
	/** 回调接口 */
	private FriendRequestCallback callback = null;
	/** 目标ID */
	private int friendId = 0;
	/** 发起好友请求的对话框 */
	private ComInputDlg inputDialog = null;
	/** 上下文对象 */
	private Context context = null;
	/** 当前用户 */
	private UserInfo user = null;
	/** 进度框 */
	private TouMapsProgressDialog progressDialog = null;
	
	/**
	 * 构造方法
	 * @param context 上下文对象
	 */
	public FriendRequestManager(Context context){
		this.context = context;
		// The dialog is built once per manager and reused; startAddFriend clears its text before
		// each show.
		inputDialog = new ComInputDlg(context);
		inputDialog.setHint("请输入验证消息");
		inputDialog.setListener(this);
		// The account is read only once, here, so every later request sends the key of the account
		// that was stored when the manager was built.
		user = new AppPreferences(context).getAccount();
		progressDialog = new TouMapsProgressDialog(context);
	}
	
	/**
	 * Runs when the input dialog returns its text, so startAddFriend must set friendId first;
	 * otherwise the field's initial 0 is sent.
	 */
	@Override
	public void OnRemarkDlgStr(String input) {
		//发起好友请求
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("key", user.getKey()));
		params.add(new BasicNameValuePair("friendId", String.valueOf(friendId)));
		params.add(new BasicNameValuePair("msg", input));
		// Request code 10 comes back to onResult and selects handleAddFriendResult; this path
		// shows no progress dialog.
		HttpUtil.post("https://server.example/qz/phone/friend/reqAddFriend", params, ADD_FRIEND_REQ_CODE, this);
	}
	
	/**
	 * 启动请求流程
	 * @param friendId
	 */
	public void startAddFriend(int friendId) {
		this.friendId = friendId;
		inputDialog.setText("");
		inputDialog.show();
	}
	
	/**
	 * 设置接口
	 * @param callback 接口对象
	 */
	public void setCallback(FriendRequestCallback callback) {
		this.callback = callback;
	}

	/**
	 * httpCode is the request code that was given to HttpUtil.post. It is cast to Integer, so a
	 * value of any other type throws ClassCastException. A code other than 10 or 12 has its body
	 * parsed and then nothing else happens.
	 */
	@Override
	public void onResult(Object httpCode, String result) {
		//隐藏进度对话框
		if(progressDialog.isShowing())
			progressDialog.dismiss();
		//获得响应内容
		int httpFlag = (Integer) httpCode;
		ApiResponse response = ApiResponse.parse(result);
		//处理结果
		switch (httpFlag) {
		case ADD_FRIEND_REQ_CODE:
			this.handleAddFriendResult(response);
			break;
		case AGREE_FRIEND_REQ_CODE:
			this.handleAgreeFriendResult(response);
			break;
		}
	}
	
	/**
	 * 处理发送好友请求的结果
	 * @param response ApiResponse对象
	 */
	private void handleAddFriendResult(ApiResponse response) {
		// A null or failed response shows the failure toast and skips the callback. In the
		// remaining case, onRequestSent runs before the toast.
		if(response == null || response.isFailure()) {
			ToastUtil.showToast(context, context.getString(R.string.msg_add_fail), Toast.LENGTH_SHORT);
		} else if(response.isLoginInvalid()) {
			// This check runs only after the failure check, so a response that is both failed and
			// login-invalid shows the failure toast.
			ToastUtil.showToast(context, context.getString(R.string.msg_relogin), Toast.LENGTH_SHORT);
		} else {
			if(callback != null) {
				callback.onRequestSent();
			}
			ToastUtil.showToast(context, context.getString(R.string.msg_add_friend_req_ok), Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * 处理同意好友请求的结果
	 * @param response ApiResponse对象
	 */
	private void handleAgreeFriendResult(ApiResponse response) {
		// A null or failed response shows the failure toast and never reaches onAccepted.
		if(response == null || response.isFailure()) {
			ToastUtil.showToast(context, context.getString(R.string.msg_add_fail), Toast.LENGTH_SHORT);
		} else if(response.isLoginInvalid()) {
			ToastUtil.showToast(context, context.getString(R.string.msg_relogin), Toast.LENGTH_SHORT);
		} else {
			JSONObject bodyObject = response.getBodyObject();
			int friendId = 0;
			try {
				// If the body has no integer id, JSONException is raised and only logged; friendId
				// then stays 0, and onAccepted still receives 0.
				friendId = bodyObject.getInt("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Unlike the send path, this toast is shown before the callback runs.
			ToastUtil.showToast(context, context.getString(R.string.msg_add_Friend_ok), Toast.LENGTH_SHORT);
			if(callback != null) {
				callback.onAccepted(friendId);
			}
		}
	}
	
	/**
	 * 接受目标添加请求
	 * @param id 请求ID
	 */
	public void agreeFriend(int id) {
		// onResult dismisses this dialog once the server replies.
		progressDialog.show();
		//拼装参数列表
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("key", user.getKey()));
		// id is the request's ID. The new friend's ID is read from the response body instead.
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		//提交请求
		HttpUtil.post("https://server.example/qz/phone/friend/agreeFriendReq", params, AGREE_FRIEND_REQ_CODE, this);
	}
}
