package com.qz.liang.toumaps.business.message;

import java.util.List;

/**
 * 消息列表加载完成回调接口
 */
public interface MessageListCallback {
	/**
	 * 消息加载完成
	 * @param messages
	 */
	void onMessagesLoaded(List messages);
}
