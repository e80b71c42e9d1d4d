/*
 * Stand-in for the Baidu Map SDK class com.baidu.mapapi.model.LatLng, written from this app's
 * calls: a plain latitude/longitude pair in degrees (no coordinate transform).
 */
package com.baidu.mapapi.model;

public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return "LatLng[" + latitude + "," + longitude + "]";
	}
}
