package com.qz.liang.toumaps.util.im.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qz.liang.toumaps.util.im.ImHelper;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECMessage;

/**
 * Signs the IM client in and out. Registered in the manifest; the action is this class's name.
 * Received messages go to ImHelper.onMessageReceived while an account is signed in.
 */
public class IMAccountRecerver extends BroadcastReceiver {
	private static final String ACTION = "com.qz.liang.toumaps.util.im.broadcast.IMAccountRecerver";

	/** 当前已登录的IM账号 */
	private static String loginAccount = null;

	/**
	 * 登录IM
	 * @param context 上下文对象
	 * @param imAccount IM账号
	 */
	public static void login(Context context, String imAccount) {
		Intent intent = new Intent(ACTION);
		intent.setClass(context, IMAccountRecerver.class);
		intent.putExtra("type", "login");
		intent.putExtra("account", imAccount);
		context.sendBroadcast(intent);
	}

	/**
	 * 退出IM
	 * @param context 上下文对象
	 */
	public static void sendLogout(Context context) {
		Intent intent = new Intent(ACTION);
		intent.setClass(context, IMAccountRecerver.class);
		intent.putExtra("type", "logout");
		context.sendBroadcast(intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String type = intent.getStringExtra("type");
		if ("login".equals(type)) {
			String account = intent.getStringExtra("account");
			// checkLogin repeats the login; the same account again does nothing.
			if (account == null || account.equals(loginAccount)) {
				return;
			}
			final Context appContext = context.getApplicationContext();
			ECDevice.initial(appContext);
			ECDevice.setOnChatReceiveListener(new ECDevice.OnChatReceiveListener() {
				@Override
				public void OnReceivedMessage(ECMessage msg) {
					ImHelper.onMessageReceived(appContext, msg);
				}
			});
			ECDevice.login(account);
			loginAccount = account;
		} else if ("logout".equals(type)) {
			ECDevice.logout();
			loginAccount = null;
		}
	}
}
