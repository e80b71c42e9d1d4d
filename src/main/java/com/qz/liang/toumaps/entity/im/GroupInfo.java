/*
 * Holds a chat group's id, name and owner details and converts them to and from org.json objects,
 * and toString prints the toJson form. fromJson and toJson use the same five keys, so an object
 * written by toJson can be read back by fromJson.
 */
package com.qz.liang.toumaps.entity.im;

import org.json.JSONObject;

public class GroupInfo {

	private int ownerId;
	public String groupId;
	public String name;
	private String ownerName;
	private String ownerHeadImg;
	
	public GroupInfo(){}
	
	public GroupInfo(String groupId, String name, int ownerId, String ownerName, String ownerHeadImg){
		this.groupId = groupId;
		this.name = name;
		this.ownerId = ownerId;
		this.ownerName = ownerName;
		this.ownerHeadImg = ownerHeadImg;
	}
	
	public String getGroupId(){
		return groupId;
	}
	
	public String getName() {
		return name;
	}

	public int getOwnerId() {
		return ownerId;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public String getOwnerHeadImg() {
		return ownerHeadImg;
	}
	
	/**
	 * Returns null, after printing the stack trace, if any of the five keys is missing or has the
	 * wrong type, so callers must check the result.
	 */
	public static GroupInfo fromJson(JSONObject json){
		GroupInfo info = null;
		try{
			info = new GroupInfo(json.getString("groupId"), json.getString("name"), json.getInt("ownerId"),
					json.getString("ownerName"), json.getString("ownerHeadImg"));
		}catch(Exception e){
			e.printStackTrace();
		}
		return info;
	}
	
	public JSONObject toJson (){
		JSONObject json = new JSONObject();
		try{
			json.put("groupId", groupId);
			json.put("name", name);
			json.put("ownerId", ownerId);
			json.put("ownerName", ownerName);
			json.put("ownerHeadImg", ownerHeadImg);
		}catch(Exception e){
			e.printStackTrace();
		}
		return json;
	}
	
	@Override
	public String toString(){
		return toJson().toString();
	}
}
