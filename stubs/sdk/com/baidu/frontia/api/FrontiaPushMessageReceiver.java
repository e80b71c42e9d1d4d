/*
 * Stand-in for the Baidu Frontia SDK receiver base com.baidu.frontia.api.FrontiaPushMessageReceiver,
 * written from this app's calls. onReceive turns the push broadcasts into the callbacks: action
 * MESSAGE (extras message_string, extra_extra_custom_content) into onMessage; action RECEIVE with
 * method method_bind / method_unbind (extras error_msg, appid, user_id, channel_id, request_id)
 * into onBind / onUnbind. Senders address the broadcasts to this package.
 */
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Dispatches the push broadcasts to the abstract callbacks: a MESSAGE action with a message string
 * goes to onMessage, and a RECEIVE action with the bind or unbind method goes to onBind or
 * onUnbind. Unlike the Baidu receiver, this stub never calls onSetTags, onDelTags, onListTags or
 * onNotificationClicked.
 */
public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String EXTRA_MESSAGE = "message_string";
	public static final String EXTRA_CUSTOM_CONTENT = "extra_extra_custom_content";
	public static final String EXTRA_METHOD = "method";
	public static final String METHOD_BIND = "method_bind";
	public static final String METHOD_UNBIND = "method_unbind";
	public static final String EXTRA_ERROR = "error_msg";
	public static final String EXTRA_APP_ID = "appid";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_CHANNEL_ID = "channel_id";
	public static final String EXTRA_REQUEST_ID = "request_id";

	public abstract void onBind(Context context, int errorCode, String appid, String userId,
			String channelId, String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);

	public abstract void onSetTags(Context context, int errorCode, List<String> successTags,
			List<String> failTags, String requestId);

	public abstract void onDelTags(Context context, int errorCode, List<String> successTags,
			List<String> failTags, String requestId);

	public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationClicked(Context context, String title, String description,
			String customContentString);

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_MESSAGE.equals(action)) {
			String message = intent.getStringExtra(EXTRA_MESSAGE);
			if (message != null) {
				onMessage(context, message, intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
			}
		} else if (ACTION_RECEIVE.equals(action)) {
			String method = intent.getStringExtra(EXTRA_METHOD);
			int errorCode = intent.getIntExtra(EXTRA_ERROR, 0);
			String requestId = intent.getStringExtra(EXTRA_REQUEST_ID);
			if (METHOD_BIND.equals(method)) {
				onBind(context, errorCode, intent.getStringExtra(EXTRA_APP_ID),
						intent.getStringExtra(EXTRA_USER_ID), intent.getStringExtra(EXTRA_CHANNEL_ID), requestId);
			} else if (METHOD_UNBIND.equals(method)) {
				onUnbind(context, errorCode, requestId);
			}
		}
	}
}
