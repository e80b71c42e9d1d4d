package com.qz.liang.toumaps.activity.im;

import com.handmark.pulltorefresh.library.e;
import com.handmark.pulltorefresh.library.l;

/**
 * 加载聊天历史
 */
class ChatRefreshListener implements l {

	final ChatActivity chatActivity;

	ChatRefreshListener(ChatActivity chatActivity) {
		this.chatActivity = chatActivity;
	}

	@Override
	public void a(e refreshView) {

		// Loads 20 more history messages before the oldest message the adapter holds for this
		// session.
		chatActivity.historyLoader.loadHistory(
				chatActivity.messageAdapter.getOldestTime(),
				chatActivity.sessionId, 20);
	}

}
