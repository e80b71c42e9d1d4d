/*
 * Base class for map marker views that are placed inside a FrameLayout by margins. Each subclass
 * supplies onCalPos, which adjusts a target point into the view's top-left position. setPos
 * applies that point as LEFT|TOP margins. The subclasses shown modify and return the same Point,
 * so the caller's object changes.
 */
package com.qz.liang.toumaps.widget.map.travel.tag;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public abstract class TagView extends LinearLayout {
	public TagView(Context context) {
		super(context);
	}

	/**
	 * 获取标签对于父控件的位置信息<br>
	 * 结果写入传入的矩形
	 */
	public void getPositionInParent(Rect rect) {
		rect.top = getTop();
		rect.bottom = getBottom();
		rect.left = getLeft();
		rect.right = getRight();
	}

	/**
	 * 取得一个像素尺寸
	 */
	protected int getResDimenPix(int resId) {
		// Converts a dimension resource to whole pixels for the current screen density.
		return getResources().getDimensionPixelSize(resId);
	}

	/**
	 * 计算一个坐标偏移量,一般用于校正位置点<br>
	 * 重写该方法即可将数据与控件的位置绑定
	 * 
	 * @param pos
	 *            要计算的坐标
	 */
	public abstract Point onCalPos(Point pos);

	/**
	 * 设置本控件在父控件上的绝对位置(相对于左上角)
	 */
	public void setPos(Point pos) {
		// 计算位置点纠正
		Point point = onCalPos(pos);
		// The cast requires the view to already sit in a FrameLayout with
		// FrameLayout.LayoutParams.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		lp.leftMargin = point.x;
		lp.topMargin = point.y;
		// setLayoutParams is needed for the new margins to trigger a layout pass.
		setLayoutParams(lp);
	}
}
