/*
 * Stand-in for the Baidu Map SDK class com.baidu.mapapi.map.MapView, written from this app's
 * calls: a plain view (no tiles) that owns one BaiduMap and gives it its size. Touches get
 * View's default handling.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0xEE, 0xEB, 0xE3));
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
	}

	public void showScaleControl(boolean show) {
	}

	/** Ends the map: its draw-frame callback is dropped. */
	public void onDestroy() {
		map.setOnMapDrawFrameCallback(null);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		map.setSize(w, h);
	}
}
