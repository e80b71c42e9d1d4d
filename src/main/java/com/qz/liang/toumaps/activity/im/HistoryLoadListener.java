/*
 * Passes the loaded conversation list to ChatHistoryActivity's session adapter through setData.
 */
package com.qz.liang.toumaps.activity.im;

import com.qz.liang.toumaps.business.message.ConversationCallback;

import java.util.List;

/**
 * 聊天会话历史加载监听
 */
class HistoryLoadListener implements ConversationCallback {

	final ChatHistoryActivity historyActivity;

	HistoryLoadListener(ChatHistoryActivity historyActivity) {
		this.historyActivity = historyActivity;
	}

	@Override
	public void onConversationsLoaded(List conversationList) {

		historyActivity.sessionAdapter.setData(conversationList);
	}

}
