/*
 * Rejoin-point marker that reuses the parking layout with a different icon. It centres the icon on
 * a map point and clamps it inside the bounds set by setMapBound. Until setMapBound is called,
 * bound is empty at the origin, so every position collapses to (0,0).
 */
package com.qz.liang.toumaps.widget.map.tag;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.entity.location.RejoinLocation;

public class SimpleRejoinTagView extends MapTagView {
	private RejoinLocation rejoinLocation = null;
	private Rect bound = new Rect();

	public SimpleRejoinTagView(Context context) {
		super(context);
		View v = View.inflate(context, R.layout.map_parking_item, null);
		addView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		ImageView iv = (ImageView) v.findViewById(R.id.ivImg);
		iv.setImageResource(R.drawable.ic_rejoin_rect);
	}

	public RejoinLocation getRejoinLocation() {
		return rejoinLocation;
	}

	@Override
	public Point onCalPos(Point originalPos) {
		int size = getResDimenPix(R.dimen.simple_map_parking_h);
		originalPos.x -= size / 2;
		originalPos.y -= size / 2;
		// With size 40, a point (10,500) and bound.bottom 400, the shift gives (-10,480), which is
		// then clamped to (0,400).
		if (!bound.contains(originalPos.x, originalPos.y)) {
			if (originalPos.y < bound.top) {
				originalPos.y = bound.top;
			}
			if (originalPos.y > bound.bottom) {
				originalPos.y = bound.bottom;
			}
			if (originalPos.x < bound.left) {
				originalPos.x = bound.left;
			}
			if (originalPos.x > bound.right) {
				originalPos.x = bound.right;
			}
		}
		return originalPos;
	}

	public void setDistance(String distance) {
		TextView tv = (TextView) findViewById(R.id.tv_distance);
		tv.setText(distance);
	}

	public void setMapBound(int mapWidth, int mapHeight) {
		// The right edge subtracts the people item width, not the parking size, so the rightmost
		// position depends on that dimension.
		bound.right = mapWidth
				- getResDimenPix(R.dimen.simple_map_people_item_w);
		bound.bottom = mapHeight
				- getResDimenPix(R.dimen.simple_map_parking_h);
	}

	public void setRejoinLocation(RejoinLocation location) {
		this.rejoinLocation = location;
	}
}
