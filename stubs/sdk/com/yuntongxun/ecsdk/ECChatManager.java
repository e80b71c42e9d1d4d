/*
 * Stand-in for the Yuntongxun IM SDK (ECSDK) class com.yuntongxun.ecsdk.ECChatManager, written
 * from this app's calls. Sending reports the same message object back, later on the main thread,
 * with code 200 (404 for a group the IM does not hold). Each recipient but the sender gets its own
 * received copy: every member of the group for a group message (session id = the group), else the
 * account the message is sent to (session id = the sender).
 */
package com.yuntongxun.ecsdk;

import java.util.ArrayList;
import java.util.List;

public class ECChatManager {

	public interface OnSendMessageListener {
		void onComplete(ECError error);

		void onProgress(String msgId, int totalByte, int progressByte);

		void onSendMessageComplete(ECError error, ECMessage message);
	}

	ECChatManager() {
	}

	public void sendMessage(final ECMessage message, final OnSendMessageListener listener) {
		String from = message.getForm();
		String to = message.getTo();
		List<String> recipients = ECDevice.getECGroupManager().memberAccounts(to);
		String sessionId = to;
		int code = 200;
		if (recipients == null) {
			if (ECGroupManager.isGroupId(to)) {
				code = ECGroupManager.NO_GROUP;
			} else {
				recipients = new ArrayList<String>();
				recipients.add(to);
				sessionId = from;
			}
		}
		final ECError error = new ECError(code);
		if (listener != null) {
			ECDevice.post(new Runnable() {
				@Override
				public void run() {
					listener.onSendMessageComplete(error, message);
				}
			});
		}
		if (code != 200) {
			return;
		}
		for (String recipient : recipients) {
			if (!recipient.equals(from)) {
				ECDevice.deliver(recipient, message.receivedCopy(sessionId));
			}
		}
	}
}
