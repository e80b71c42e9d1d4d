/*
 * One user's reported position within a travel plan, with a help flag and update time, built from
 * JSON through fromJson. The note is not read from JSON and is only set afterwards through
 * setNote.
 */
package com.qz.liang.toumaps.entity.travel;

import org.json.JSONObject;

public class PlanLocation {

	private int planId;
	private int userId;
	private double lat;
	private double lng;
	private boolean isHelp;
	private long updateTime;
	private String note;
	
	public PlanLocation(){}
	
	public PlanLocation(int planId, int userId, double lat, double lng, boolean isHelp, long updateTime){
		this.planId = planId;
		this.userId = userId;
		this.lat = lat;
		this.lng = lng;
		this.isHelp = isHelp;
		this.updateTime = updateTime;
	}

	public int getUserId() {
		return userId;
	}	
	
	public double getLat() {
		return lat;
	}
	
	public double getLng() {
		return lng;
	}
	
	public boolean isHelp() {
		return isHelp;
	}
	
	/**
	 * Returns null when any of the six keys is missing or mistyped, and the error is printed, not
	 * rethrown.
	 */
	public static PlanLocation fromJson(JSONObject json){
		PlanLocation plocation = null;
		try{
			plocation = new PlanLocation(json.getInt("planId"), json.getInt("userId"), 
					json.getDouble("lat"), json.getDouble("lng"), json.getBoolean("isHelp"), json.getLong("updateTime"));
		}catch(Exception e){
			e.printStackTrace();
		}
		return plocation;
	}
	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
