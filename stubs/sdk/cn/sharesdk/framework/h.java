/*
 * Stand-in for the ShareSDK entry class (obfuscated name cn.sharesdk.framework.h), written from
 * this app's calls: a(Context) starts it, b(Context) stops it, a(String) gives the platform of
 * that name.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class h {
	private static Context appContext = null;

	public static void a(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static void b(Context context) {
	}

	public static c_2 a(String name) {
		return new c_2(appContext, name);
	}
}
