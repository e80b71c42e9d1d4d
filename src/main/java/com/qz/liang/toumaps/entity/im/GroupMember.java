/*
 * Mutable bean for one member entry of a group: who the member is, their avatar, a type code, an
 * unread count and an update time, with no logic beyond its getters and setters.
 */
package com.qz.liang.toumaps.entity.im;

public class GroupMember {

	private int type;
	private String name;
	private String avatar;
	private int userId;
	private String groupId;
	/**
	 * Written by setUpdateTime but never read inside this class.
	 */
	private long updateTime;
	private int notReadCount;

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setUpdateTime(long updateTime){
		this.updateTime = updateTime;
	}
	public void setName(String name){
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setNotReadCount(int notReadCount) {
		this.notReadCount = notReadCount;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public int getUserId() {
		return userId;
	}
	public String getGroupId() {
		return groupId;
	}
	public int getNotReadCount() {
		return notReadCount;
	}
}
