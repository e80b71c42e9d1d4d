package com.qz.liang.toumaps.business;

/**
 * 全局状态
 * visibleMode: share my position; helpMode: asking for help; pushChannelId: the push channel id.
 */
public class AppState {

	public static boolean visibleMode = true;// 可见模式

	public static boolean helpMode = false;// 求助模式

	private static String pushChannelId = null;// 推送通道id

	public static void setVisibleMode(boolean value) {
		visibleMode = value;
	}

	public static void setHelpMode(boolean value) {
		helpMode = value;
	}

	public static void setPushChannelId(String channelId) {
		pushChannelId = channelId;
	}
}
