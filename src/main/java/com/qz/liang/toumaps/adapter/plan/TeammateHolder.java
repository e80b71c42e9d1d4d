/*
 * Caches one teammate slot's views: the member layout with avatar, state icon and name, and the
 * add tile shown in its place.
 */
package com.qz.liang.toumaps.adapter.plan;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qz.liang.toumaps.widget.img.round.RoundedImageView;

class TeammateHolder {
	View userLayout = null;
	RoundedImageView avatar = null;
	ImageView stateIcon = null;
	TextView nameText = null;
	RoundedImageView addButton = null;
	
	final TeammateAdapter adapter;
	
	TeammateHolder(TeammateAdapter adapter) {
		this.adapter = adapter;
	}

}
