package com.qz.liang.toumaps.entity.location.request;

import com.baidu.mapapi.model.LatLng;

/**
 * One row of the position list: a member (type 1), the parking spot (type 2) or the rejoin point
 * (type 3). Rows that are not members carry id -1.
 */
public class DeletePosRequest {

	private int id;
	private double lat;
	private double lng;
	private String name;
	private String headImg;
	private int type;

	public DeletePosRequest(int id, double lat, double lng, String name, String headImg, int type){
		this.id = id;
		this.lat = lat;
		this.lng = lng;
		this.name = name;
		this.headImg = headImg;
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public LatLng getLatLng(){
		return new LatLng(lat, lng);
	}

	public String getName() {
		return name;
	}

	public String getHeadImg() {
		return headImg;
	}
}
