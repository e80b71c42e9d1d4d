package com.qz.liang.toumaps.chat.adapter;

import android.widget.TextView;

import com.qz.liang.toumaps.widget.img.round.RoundedImageView;

/**
 * Cached child views of one chat-history row, kept as the row view's tag.
 */
class ChatHistoryViewHolder {
	final ChatHistoryAdapter adapter;
	RoundedImageView avatar;
	TextView unreadView;
	TextView nameView;
	
	ChatHistoryViewHolder(ChatHistoryAdapter chatHistoryAdapter) {
		this.adapter = chatHistoryAdapter;
	}
}
