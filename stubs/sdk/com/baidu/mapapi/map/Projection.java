/*
 * Stand-in for the Baidu Map SDK class com.baidu.mapapi.map.Projection, written from this app's
 * calls: Web-Mercator mapping between LatLng and pixels local to the MapView, from one map state
 * (centre, zoom, view size). fromScreenLocation is the inverse of toScreenLocation.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
	private static final double MAX_LAT = 85.05112877980659;

	private final double worldSize;
	private final double centerX;
	private final double centerY;
	private final int width;
	private final int height;

	Projection(MapStatus status, int width, int height) {
		this.worldSize = 256 * Math.pow(2, status.zoom);
		this.centerX = worldX(status.target.longitude);
		this.centerY = worldY(status.target.latitude);
		this.width = width;
		this.height = height;
	}

	private double worldX(double lng) {
		return (lng + 180) / 360 * worldSize;
	}

	private double worldY(double lat) {
		double phi = Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, lat)));
		return (1 - Math.log(Math.tan(phi) + 1 / Math.cos(phi)) / Math.PI) / 2 * worldSize;
	}

	public Point toScreenLocation(LatLng latLng) {
		double x = worldX(latLng.longitude) - centerX + width / 2.0;
		double y = worldY(latLng.latitude) - centerY + height / 2.0;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	public LatLng fromScreenLocation(Point point) {
		double x = point.x - width / 2.0 + centerX;
		double y = point.y - height / 2.0 + centerY;
		double lng = x / worldSize * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
		return new LatLng(lat, lng);
	}
}
