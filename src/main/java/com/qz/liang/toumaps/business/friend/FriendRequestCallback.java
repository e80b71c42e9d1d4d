package com.qz.liang.toumaps.business.friend;

/**
 * 好友请求结果回调接口
 */
public interface FriendRequestCallback {
	/**
	 * 好友请求已发送
	 */
	void onRequestSent();
	/**
	 * 已经添加为好友
	 * @param friendId 好友ID
	 */
	void onAccepted(int friendId);
}
