/*
 * Caches the head image, name, message and action views of one request row.
 */
package com.qz.liang.toumaps.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class FriendAddHolder {
	ImageView headImg = null;
	TextView nameText = null;
	TextView msgText = null;
	TextView opText = null;
}
