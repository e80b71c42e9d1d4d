/*
 * Handles the IM SDK's send results. Only error code 200 starts a SendMessageTask with the sent
 * message; other codes are ignored, and the progress and onComplete callbacks do nothing.
 */
package com.qz.liang.toumaps.activity.im;

import com.qz.liang.toumaps.business.message.SendMessageTask;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;

/**
 * 消息发送监听
 */
class ChatSendListener implements ECChatManager.OnSendMessageListener {

	final ChatActivity chatActivity;

	ChatSendListener(ChatActivity chatActivity) {
		this.chatActivity = chatActivity;
	}

	@Override
	public void onComplete(ECError error) {

	}

	@Override
	public void onProgress(String msgId, int totalByte, int progressByte) {

	}

	@Override
	public void onSendMessageComplete(ECError error, ECMessage message) {

		if (error.errorCode == 200) {
			new SendMessageTask(chatActivity, message).start();
		}

	}

}
