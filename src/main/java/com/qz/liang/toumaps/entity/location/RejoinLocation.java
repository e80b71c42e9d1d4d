/*
 * A rejoin point built from JSON. It holds whether the point is set, its latitude and longitude, a
 * time and a remaining time.
 */
package com.qz.liang.toumaps.entity.location;

import org.json.JSONObject;

public class RejoinLocation {

	public RejoinLocation() {
		super();
	}

	public RejoinLocation(boolean isSet, double lat, double lng, long time,
			long remainTime) {
		super();
		this.isSet = isSet;
		this.lat = lat;
		this.lng = lng;
		this.time = time;
		this.remainTime = remainTime;
	}

	/**
	 * 是否被设置
	 */
	private boolean isSet;
	/**
	 * lat
	 */
	private double lat = 0;
	/**
	 * lng
	 */
	private double lng = 0;
	/**
	 * time
	 */
	private long time;
	/**
	 * 剩余时间
	 */
	private long remainTime = 0;

	/**
	 * All five keys are required. A missing or mistyped key is caught and yields null. remainTime
	 * is read and stored, but this class has no getter for it.
	 */
	public static RejoinLocation fromJson(JSONObject json) {
		try {
			return new RejoinLocation(json.getBoolean("isSet"),
					json.getDouble("lat"), json.getDouble("lng"),
					json.getLong("time"), json.getLong("remainTime"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean isSet() {
		return isSet;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public long getTime() {
		return time;
	}

}
