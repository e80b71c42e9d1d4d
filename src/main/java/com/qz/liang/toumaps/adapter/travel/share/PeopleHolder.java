/*
 * Caches one selectable person row's views plus the row's current index, which PeopleSelectAdapter
 * rewrites on each bind for its click handler.
 */
package com.qz.liang.toumaps.adapter.travel.share;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class PeopleHolder{
	View container = null;
	CheckBox checkBox = null;
	TextView nameText = null;
	ImageView avatar = null;
	int position;
	final PeopleSelectAdapter adapter;
	
	PeopleHolder(PeopleSelectAdapter adapter) {
		this.adapter = adapter;
	}
}
