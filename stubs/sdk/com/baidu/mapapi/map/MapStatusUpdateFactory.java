/*
 * Stand-in for the Baidu Map SDK class com.baidu.mapapi.map.MapStatusUpdateFactory, written from
 * this app's calls: centre-and-zoom and one-level zoom steps.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdateFactory {

	public static MapStatusUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new MapStatusUpdate(latLng, zoom, 0);
	}

	public static MapStatusUpdate zoomIn() {
		return new MapStatusUpdate(null, 0, 1);
	}

	public static MapStatusUpdate zoomOut() {
		return new MapStatusUpdate(null, 0, -1);
	}
}
