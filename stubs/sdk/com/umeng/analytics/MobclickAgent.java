/*
 * Stand-in for the Umeng analytics SDK class com.umeng.analytics.MobclickAgent, written from this
 * app's calls: the page-time hooks the activities call. Nothing is recorded or sent.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
