/*
 * Receives the GroupMember list that the loader builds on a background thread.
 */
package com.qz.liang.toumaps.business.message;

import java.util.List;

/**
 * 会话加载完成回调接口
 */
public interface ConversationCallback {
	void onConversationsLoaded(List conversationList);
}
