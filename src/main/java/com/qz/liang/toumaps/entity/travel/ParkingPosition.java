/*
 * Parking spot recorded for a user on a travel plan, parsed from JSON and exposed either as raw
 * coordinates or as a Baidu LatLng for the map.
 */
package com.qz.liang.toumaps.entity.travel;

import com.baidu.mapapi.model.LatLng;

import org.json.JSONObject;

public class ParkingPosition {

	private int planId;
	private int userId;
	private boolean isSetParking;
	private double pLat;
	private double pLng;
	
	public ParkingPosition(){}
	
	public ParkingPosition(int planId, int userId, boolean isSetParking, double pLat, double pLng){
		this.planId = planId;
		this.userId = userId;
		this.isSetParking = isSetParking;
		this.pLat = pLat;
		this.pLng = pLng;
	}
	
	public boolean isParking() {
		return isSetParking;
	}
	
	public double getLat() {
		return pLat;
	}

	public double getLng() {
		return pLng;
	}

	/**
	 * Any missing key or wrong type is caught and yields null instead of a partial object.
	 */
	public static ParkingPosition fromJson(JSONObject json){
		ParkingPosition pPosition = null;
		try{
			pPosition = new ParkingPosition(json.getInt("planId"), json.getInt("userId"), json.getBoolean("isSetParking"), 
					json.getDouble("pLat"), json.getDouble("pLng"));
		}catch(Exception e){
			e.printStackTrace();
		}
		return pPosition;
	}
	
	/**
	 * Builds a new LatLng on each call from the stored pLat and pLng.
	 */
	public LatLng toLatLng(){
		return new LatLng(pLat, pLng);
	}
}
