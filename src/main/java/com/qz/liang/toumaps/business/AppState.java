package com.qz.liang.toumaps.business;

/**
 * 全局状态
 * enabled: share my position (visible mode); debugMode: asking for help; the cached key is the push
 * channel id.
 */
public class AppState {

	public static boolean enabled = true;// 可见模式

	public static boolean debugMode = false;// 求助模式

	private static String cachedKey = null;// 推送通道id

	public static void setEnabled(boolean value) {
		enabled = value;
	}

	public static void setDebugMode(boolean value) {
		debugMode = value;
	}

	public static void setCachedKey(String key) {
		cachedKey = key;
	}
}
