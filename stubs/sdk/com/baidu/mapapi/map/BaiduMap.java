/*
 * Stand-in for the Baidu Map SDK class com.baidu.mapapi.map.BaiduMap, written from this app's
 * calls. It holds the map state (centre, zoom, size of its MapView), hands out a Projection once
 * the view has a size, and tells the draw-frame callback, posted to the main thread, after the
 * first sized layout and after each change of centre, zoom or size.
 */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import javax.microedition.khronos.opengles.GL10;

public class BaiduMap {

	public interface OnMapDrawFrameCallback {
		void onMapDrawFrame(GL10 gl, MapStatus drawingMapStatus);
	}

	private final UiSettings uiSettings = new UiSettings();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private MapStatus status = new MapStatus(new LatLng(0, 0), 12);
	private int width = 0;
	private int height = 0;
	private OnMapDrawFrameCallback drawFrameCallback = null;
	private boolean framePosted = false;

	private final Runnable drawFrame = new Runnable() {
		@Override
		public void run() {
			framePosted = false;
			OnMapDrawFrameCallback callback = drawFrameCallback;
			if (callback != null) {
				callback.onMapDrawFrame(null, status);
			}
		}
	};

	BaiduMap() {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMapDrawFrameCallback(OnMapDrawFrameCallback callback) {
		this.drawFrameCallback = callback;
		postFrame();
	}

	public Projection getProjection() {
		if (width <= 0 || height <= 0) {
			return null;
		}
		return new Projection(status, width, height);
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.applyTo(status);
		postFrame();
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		postFrame();
	}

	private void postFrame() {
		if (width <= 0 || height <= 0 || framePosted) {
			return;
		}
		framePosted = true;
		mainHandler.post(drawFrame);
	}
}
