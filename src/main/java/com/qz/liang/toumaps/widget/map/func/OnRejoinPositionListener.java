/*
 * Callback interface that receives the point where a drag in the view ended, relative to that
 * view.
 */
package com.qz.liang.toumaps.widget.map.func;

public interface OnRejoinPositionListener {
	void onRejoinPos(int x, int y);
}
