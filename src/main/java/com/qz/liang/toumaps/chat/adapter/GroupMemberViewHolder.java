package com.qz.liang.toumaps.chat.adapter;

import android.view.View;
import android.widget.TextView;

import com.qz.liang.toumaps.widget.img.round.RoundedImageView;

/**
 * Cached child views of one member cell: either the user layout or the add icon is visible.
 */
class GroupMemberViewHolder {
	final GroupMemberAdapter adapter;
	View userLayout;
	View addView;
	RoundedImageView avatar;
	TextView nameView;
	
	GroupMemberViewHolder(GroupMemberAdapter groupMemberAdapter) {
		this.adapter = groupMemberAdapter;
	}
}
