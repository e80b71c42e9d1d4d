package com.qz.liang.toumaps.chat.adapter;

import android.widget.TextView;

import com.qz.liang.toumaps.widget.img.round.RoundedImageView;

/**
 * Cached child views of one conversation row, kept as the row view's tag.
 */
class ConversationViewHolder {
	final ConversationListAdapter adapter;
	RoundedImageView avatar;
	TextView unreadView;
	TextView nameView;
	
	ConversationViewHolder(ConversationListAdapter conversationListAdapter) {
		this.adapter = conversationListAdapter;
	}
}
