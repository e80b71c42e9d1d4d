/*
 * Caches the letter, name, phone and action views of one contact row.
 */
package com.qz.liang.toumaps.adapter;

import android.widget.TextView;

class ContactListHolder {
	TextView letterText = null;
	TextView nameText = null;
	TextView phoneText = null;
	TextView opText = null;
}
