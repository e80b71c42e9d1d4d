/*
 * Stand-in for the Baidu Frontia SDK push service com.baidu.frontia.api.FrontiaPush, written from
 * this app's calls: start() binds this install, i.e. sends the bind broadcast that
 * FrontiaPushMessageReceiver turns into onBind, with a channel id (and user id) made once per
 * install and kept in the app's preferences.
 */
package com.baidu.frontia.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class FrontiaPush {
	private static final String PREFS = "frontia_push";

	private final Context context;
	private final String apiKey;

	public FrontiaPush(Context context, String apiKey) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.apiKey = apiKey;
	}

	public void start() {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String channelId = prefs.getString("channel_id", null);
		String userId = prefs.getString("user_id", null);
		if (channelId == null || userId == null) {
			channelId = UUID.randomUUID().toString().replace("-", "");
			userId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("channel_id", channelId).putString("user_id", userId).commit();
		}
		Intent intent = new Intent(FrontiaPushMessageReceiver.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_METHOD, FrontiaPushMessageReceiver.METHOD_BIND);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_ERROR, 0);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_APP_ID, apiKey);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_USER_ID, userId);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_CHANNEL_ID, channelId);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_REQUEST_ID, UUID.randomUUID().toString());
		context.sendBroadcast(intent);
	}
}
