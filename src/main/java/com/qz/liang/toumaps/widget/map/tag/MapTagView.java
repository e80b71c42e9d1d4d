/*
 * Base for map markers placed in an AbsoluteLayout: setPos has the subclass turn a map point into
 * the marker's top-left corner and writes that into the layout params.
 */
package com.qz.liang.toumaps.widget.map.tag;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

public abstract class MapTagView extends LinearLayout {

	public MapTagView(Context context) {
		super(context);
	}

	public abstract Point onCalPos(Point originalPos);

	public void getPositionInParent(Rect valRect) {
		valRect.top = getTop();
		valRect.bottom = getBottom();
		valRect.left = getLeft();
		valRect.right = getRight();
	}

	protected int getResDimenPix(int resId) {
		return getResources().getDimensionPixelSize(resId);
	}

	public void setPos(Point pos) {
		// The view must already sit in an AbsoluteLayout, or this cast fails.
		AbsoluteLayout.LayoutParams lps = (AbsoluteLayout.LayoutParams) getLayoutParams();
		Point p = onCalPos(pos);
		lps.x = p.x;
		lps.y = p.y;
		setLayoutParams(lps);
	}
}
