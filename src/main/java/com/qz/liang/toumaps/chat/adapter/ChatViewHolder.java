package com.qz.liang.toumaps.chat.adapter;

import android.view.View;
import android.widget.TextView;

import com.qz.liang.toumaps.widget.img.round.RoundedImageView;

/**
 * Cached child views of one chat row; it holds both the received and the sent layouts and only one
 * is visible at a time.
 */
class ChatViewHolder {
	final ChatAdapter adapter;
	TextView timeView;
	View receiveLayout;
	RoundedImageView receiverAvatar;
	TextView receiveText;
	
    View sendLayout;	
	RoundedImageView sendAvatar;
	TextView sendText;
	
	ChatViewHolder(ChatAdapter chatAdapter) {
		this.adapter = chatAdapter;
	}
}
