package com.qz.liang.toumaps.entity.location;

import com.baidu.mapapi.model.LatLng;

public class TravelViewPoint {

	/**
	 * id
	 */
	private int id = 0;
	/**
	 * type
	 */
	private int type = 0;
	/**
	 * title
	 */
	private String title = null;
	/**
	 * address
	 */
	private String address = null;
	/**
	 * lat
	 */
	private double lat = 0;
	/**
	 * lng
	 */
	private double lng = 0;

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getAddress() {
		return address;
	}

	/**
	 * Builds a new Baidu LatLng on each call. With the default field values this gives (0, 0).
	 */
	public LatLng getLatLng() {
		return new LatLng(lat, lng);
	}
}
