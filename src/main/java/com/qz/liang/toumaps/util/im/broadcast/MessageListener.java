package com.qz.liang.toumaps.util.im.broadcast;

import com.qz.liang.toumaps.entity.im.msg.BaseMsg;

/**
 * 新消息广播监听接口
 */
public interface MessageListener {
	/**
	 * 收到新消息
	 * @param message 新消息
	 */
	void onMessage(BaseMsg message);
}
