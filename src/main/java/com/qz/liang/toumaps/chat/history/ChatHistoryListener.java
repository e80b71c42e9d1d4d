/*
 * Hands each conversation list that ConversationLoader reports to setData on the owning
 * ChatHistoryFragment's adapter, and keeps no state besides that fragment.
 */
package com.qz.liang.toumaps.chat.history;

import com.qz.liang.toumaps.business.message.ConversationCallback;
import com.qz.liang.toumaps.entity.im.GroupMember;

import java.util.List;

/**
 * 会话回调
 */
class ChatHistoryListener implements ConversationCallback {
    final ChatHistoryFragment fragment;

    ChatHistoryListener(ChatHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConversationsLoaded(List conversations) {
        fragment.adapter.setData(conversations);
    }
}
