/*
 * When the user pulls to refresh, asks ChatActivity's history loader for up to 20 messages in the
 * session, keyed by the oldest time in the adapter.
 */
package com.qz.liang.toumaps.activity.im;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

/**
 * 加载聊天历史
 */
class ChatRefreshListener implements OnRefreshListener<ListView> {

	final ChatActivity chatActivity;

	ChatRefreshListener(ChatActivity chatActivity) {
		this.chatActivity = chatActivity;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {

		// Using the adapter's oldest time as the anchor makes each pull fetch the page older than
		// what is already shown.
		chatActivity.historyLoader.loadHistory(
				chatActivity.messageAdapter.getOldestTime(),
				chatActivity.sessionId, 20);
	}

}
