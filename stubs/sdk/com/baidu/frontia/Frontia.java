/*
 * Stand-in for the Baidu Frontia SDK class com.baidu.frontia.Frontia, written from this app's
 * calls: init keeps the context and API key for the push service handed out by getPush.
 */
package com.baidu.frontia;

import android.content.Context;

import com.baidu.frontia.api.FrontiaPush;

public class Frontia {
	private static FrontiaPush push = null;

	public static void init(Context context, String apiKey) {
		push = new FrontiaPush(context, apiKey);
	}

	public static FrontiaPush getPush() {
		return push;
	}
}
