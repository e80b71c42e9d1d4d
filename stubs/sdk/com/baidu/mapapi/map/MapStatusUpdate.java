/*
 * Stand-in for the Baidu Map SDK class com.baidu.mapapi.map.MapStatusUpdate, written from this
 * app's calls: a change of centre and zoom, or a zoom step, made by MapStatusUpdateFactory.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
	static final float MIN_ZOOM = 3;
	static final float MAX_ZOOM = 19;

	private final LatLng target;
	private final float zoom;
	private final float zoomBy;

	MapStatusUpdate(LatLng target, float zoom, float zoomBy) {
		this.target = target;
		this.zoom = zoom;
		this.zoomBy = zoomBy;
	}

	MapStatus applyTo(MapStatus status) {
		LatLng newTarget = target != null ? target : status.target;
		float newZoom = target != null ? zoom : status.zoom + zoomBy;
		newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
		return new MapStatus(newTarget, newZoom);
	}
}
