/*
 * Parking marker that centres its icon on a map point but keeps it inside the map. Call
 * setMapBound before positioning, since bound starts as an empty rectangle at the origin.
 */
package com.qz.liang.toumaps.widget.map.tag;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.entity.travel.ParkingPosition;

public class ParkingTagView extends MapTagView {
	private ParkingPosition location = null;
	/**
	 * Only right and bottom are ever set, so left and top stay 0.
	 */
	private Rect bound = new Rect();

	public ParkingTagView(Context context) {
		super(context);
		View v = View.inflate(context, R.layout.map_parking_item, null);
		addView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	public ParkingPosition getLocation() {
		return location;
	}

	@Override
	public Point onCalPos(Point originalPos) {
		int size = getContext().getResources().getDimensionPixelSize(
				R.dimen.simple_map_parking_h);
		// Shifts by half the marker size; the caller's Point is changed and also returned.
		originalPos.x -= size / 2;
		originalPos.y -= size / 2;
		// Clamps each axis on its own: with bound.right 300, x 320 becomes 300 while y is left
		// unchanged.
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

	public void setLocation(ParkingPosition location) {
		this.location = location;
	}

	public void setMapBound(int mapWidth, int mapHeight) {
		bound.right = mapWidth - getResDimenPix(R.dimen.simple_map_people_item_w);
		bound.bottom = mapHeight
				- getResDimenPix(R.dimen.simple_map_parking_h);
	}
}
