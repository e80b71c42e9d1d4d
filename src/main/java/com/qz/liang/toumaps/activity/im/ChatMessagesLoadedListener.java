/*
 * Receives a page of loaded chat history, adds it to ChatActivity's message adapter and ends the
 * pull-to-refresh spinner.
 */
package com.qz.liang.toumaps.activity.im;

import com.qz.liang.toumaps.business.message.MessageListCallback;

import java.util.List;

/**
 * 历史记录加载完成
 */
class ChatMessagesLoadedListener implements MessageListCallback {

	final ChatActivity chatActivity;

	ChatMessagesLoadedListener(ChatActivity chatActivity) {
		this.chatActivity = chatActivity;
	}

	@Override
	public void onMessagesLoaded(List messageList) {

		chatActivity.messageAdapter.addMessages(messageList);

		chatActivity.listView.onRefreshComplete();

		// autoScroll works only once: it is cleared before the list is moved to the position just
		// after the adapter's count, so later pages don't move the view.
		if (chatActivity.autoScroll) {
			chatActivity.autoScroll = false;

			chatActivity.listView.getRefreshableView()
					.setSelection(chatActivity.messageAdapter.getCount() + 1);
		}

	}

}
