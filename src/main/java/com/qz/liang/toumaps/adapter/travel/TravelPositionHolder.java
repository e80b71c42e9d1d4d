/*
 * Caches one position row's head image, name, distance text and delete button so
 * TravelPositionAdapter can rebind recycled rows.
 */
package com.qz.liang.toumaps.adapter.travel;

import android.view.View;
import android.widget.TextView;

import com.qz.liang.toumaps.widget.img.round.RoundedImageView;

class TravelPositionHolder {
	RoundedImageView headImg = null;
	TextView nameText = null;
	TextView distanceText = null;
	View deleteButton = null;
	final TravelPositionAdapter adapter;
	
	TravelPositionHolder(TravelPositionAdapter adapter) {
		this.adapter = adapter;
	}
}
