/*
 * Stand-in for the Yuntongxun IM SDK (ECSDK) class com.yuntongxun.ecsdk.im.ECGroup, written from
 * this app's calls: a chat group's id, name and owner account, with the scope and join permission
 * the app sets when creating one. The id is given by the IM when the group is created.
 */
package com.yuntongxun.ecsdk.im;

public class ECGroup {

	public enum Scope {
		TEMP
	}

	public enum Permission {
		AUTO_JOIN
	}

	private String groupId;
	private String name;
	private String owner;
	private Scope scope;
	private Permission permission;

	public ECGroup() {
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setScope(Scope scope) {
		this.scope = scope;
	}

	public void setPermission(Permission permission) {
		this.permission = permission;
	}
}
