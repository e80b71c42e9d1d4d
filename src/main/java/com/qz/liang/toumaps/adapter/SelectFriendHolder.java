/*
 * Caches one row's views and the FriendListItem it currently shows, so onClick can toggle that
 * item's starred flag.
 */
package com.qz.liang.toumaps.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.qz.liang.toumaps.entity.contact.FriendListItem;

class SelectFriendHolder {
	TextView letterText = null;
	ImageView headImg = null;
	TextView nameText = null;
	CheckBox checkBox = null;
	FriendListItem item = null;
}
