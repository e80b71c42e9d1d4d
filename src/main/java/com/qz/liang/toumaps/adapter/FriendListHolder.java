/*
 * Caches the letter header, head image and name views of one friend row.
 */
package com.qz.liang.toumaps.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class FriendListHolder {
	TextView letterText = null;
	ImageView headImg = null;
	TextView nameText = null;
}
