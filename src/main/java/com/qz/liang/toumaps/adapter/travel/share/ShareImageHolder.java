/*
 * Caches the single image view of one share grid cell for ShareImageAdapter.
 */
package com.qz.liang.toumaps.adapter.travel.share;

import com.qz.liang.toumaps.widget.img.round.RoundedImageView;

class ShareImageHolder {
	RoundedImageView image = null;
	final ShareImageAdapter adapter;
	
	ShareImageHolder(ShareImageAdapter adapter) {
		this.adapter = adapter;
	}
}
