/*
 * Turns a scanned QR code into a friend request. onScanResult gets a client string from the
 * scanned text, shows the progress dialog and posts the string to the findUser endpoint. HttpUtil
 * hands the reply to onResult, which parses it and passes it to handleFriendLookup. That method
 * closes the screen with a toast if the reply is missing, names no user, or names someone already
 * in the stored friend list; otherwise it asks FriendRequestManager to add the user, and
 * onRequestSent closes the dialog and the screen. surfaceCreated scales the on-screen scan frame
 * into camera coordinates and hands the result to the base class setters.
 */
package com.qz.liang.toumaps.activity.friend;

import android.graphics.Point;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.business.friend.FriendRequestCallback;
import com.qz.liang.toumaps.business.friend.FriendRequestManager;
import com.qz.liang.toumaps.entity.ApiResponse;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.entity.contact.ContactItem;
import com.qz.liang.toumaps.entity.contact.Friend;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.util.http.HttpCallback;
import com.qz.liang.toumaps.util.http.HttpUtil;
import com.qz.liang.toumaps.widget.dialog.ToastUtil;
import com.qz.liang.toumaps.widget.dialog.TouMapsProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.zbar.lib.BaseQrActivity;
import com.zbar.lib.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ScanFriendQrActivity extends BaseQrActivity implements OnClickListener, FriendRequestCallback, HttpCallback {
	
	/**
	 * Tag sent with the findUser post; onResult ignores the tag it receives.
	 */
	private final int requestType = 10;
	private TouMapsProgressDialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_friend_qr);
		
		((TextView)findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.scan_qr));
		// The scan line moves from the top of its parent to 90% of the parent's height and back,
		// forever (repeat INFINITE, REVERSE), taking 1.5 s per pass at constant speed.
		TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
			      Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
			      Animation.RELATIVE_TO_PARENT, 0.9f);
		animation.setDuration(1500);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setInterpolator(new LinearInterpolator());
		findViewById(R.id.scanLine).setAnimation(animation);
		findViewById(R.id.back).setOnClickListener(this);
		// Created once here and reused; it is shown only after a QR code has been read.
		progressDialog = new TouMapsProgressDialog(this);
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

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 处理友邻查找结果
	 */
	private void handleFriendLookup(ApiResponse response) {
		if (response == null) {
			progressDialog.dismiss();
			ToastUtil.showToast(this,
					getString(R.string.req_fail_try_again), Toast.LENGTH_SHORT);
			finish();
			return;
		}
		// A reply without a body array takes the same failure path as a null reply.
		JSONArray ja = response.getBodyArray();
		if (ja == null) {
			progressDialog.dismiss();
			ToastUtil.showToast(this,
					getString(R.string.req_fail_try_again), Toast.LENGTH_SHORT);
			finish();
			return;
		}
		// Each element overwrites fi, so the last element that parses wins. An element missing id,
		// account, nickName or headImg is logged and skipped, leaving fi from an earlier element.
		// An empty array leaves fi null, which gives the "user does not exist" toast.
		ContactItem fi = null;
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo;
			try {
				jo = ja.getJSONObject(i);
				fi = new ContactItem(jo.getInt("id"), jo.getInt("account"),
						jo.getString("nickName"), "", "",
						jo.getString("headImg"),3);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (fi == null) {
			progressDialog.dismiss();
			ToastUtil.showToast(this,
					getString(R.string.msg_user_not_exist), Toast.LENGTH_SHORT);
			finish();
			return;
		}
		// 检查用户是否是该好友
		List<Friend> friendList = new AppPreferences(this)
				.getFriends();
		// Matching is by id only: if the found id is in the stored friends, the screen closes with
		// the "is friend" toast and no request is sent.
		int findId = fi.getId();
		for (int i = 0; i < friendList.size(); i++) {
			Friend f = friendList.get(i);
			if (f.getId() == findId) {
				progressDialog.dismiss();
				ToastUtil.showToast(
						this,
						getString(R.string.msg_is_friend),
						Toast.LENGTH_SHORT);
				finish();
				return;
			}
		}
		// The result callback is set before the request starts, so onRequestSent can close this
		// screen.
		FriendRequestManager manager = new FriendRequestManager(this);
		manager.setCallback(this);
		//添加好友
		manager.startAddFriend(fi.getId());
	}

	@Override
	protected boolean onScanResult(String text) {
		// Text that parseClientUri does not accept yields null and ends the screen with the
		// invalid-QR toast.
		String str = UserInfo.parseClientUri(text);
		if (str == null) {
			ToastUtil.showToast(this,
					this.getString(R.string.msg_invalid_qr), Toast.LENGTH_SHORT);
			finish();
		} else {
			// Shown here; dismissed in handleFriendLookup or onRequestSent.
			progressDialog.show();
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("str", str));
			HttpUtil.post("http://server.example/qz/phone/friend/findUser",
					params, requestType, this);
		}
		return false;
	}

	@Override
	public void onRequestSent() {
		progressDialog.dismiss();
		finish();
	}

	@Override
	public void onAccepted(int friendId) {
		

	}

	@Override
	public void onResult(Object requestType, String result) {
		// A null result from ApiResponse.parse lands in the first check of handleFriendLookup and
		// is treated as a failed request.
		this.handleFriendLookup(ApiResponse.parse(result));
		
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);
		View scanScope = findViewById(R.id.scan_scope);
		SurfaceView camera = (SurfaceView) findViewById(R.id.surfaceView);
		Point cameraResolution = CameraManager.get().getCameraResolution();
		// Camera width is taken from the resolution's y and height from its x, so the scale
		// factors below use the swapped axes.
		int cameraWidth = cameraResolution.y;
		int cameraHeight = cameraResolution.x;

		/* 获取布局中扫描框的位置信息 */
		int[] location = new int[2];
		scanScope.getLocationOnScreen(location);

		// Each value scales a view measure by camera size over surface size, multiplying before
		// the integer division to keep precision; for example a frame at x 120 on a 720-wide
		// surface with a camera width of 1080 gives 120*1080/720 = 180.
		int cropLeft = location[0] * cameraWidth / camera.getWidth();

		int cropTop = location[1] * cameraHeight / camera.getHeight();

		// The same scaling applies to size: a 480-pixel-wide frame on that 720-wide surface gives
		// a crop width of 480*1080/720 = 720.
		int cropWidth = scanScope.getWidth() * cameraWidth / camera.getWidth();
		int cropHeight = scanScope.getHeight() * cameraHeight
				/ camera.getHeight();

		/* 生成最终的扫描框的Rect信息 */
		this.setX(cropLeft);
		this.setY(cropTop);
		this.setCropWidth(cropWidth);
		this.setCropHeight(cropHeight);
	}

	@Override
	public SurfaceView getSurfaceView() {
		return (SurfaceView) findViewById(R.id.surfaceView);
	}

}
