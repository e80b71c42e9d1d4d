/*
 * Stand-in for the ShareSDK entry class cn.sharesdk.framework.ShareSDK, written from this app's
 * calls: initSDK(Context) starts it, stopSDK(Context) stops it, getPlatform(String) gives the
 * platform of that name.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	private static Context appContext = null;

	public static void initSDK(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static void stopSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		return new Platform(appContext, name);
	}
}
