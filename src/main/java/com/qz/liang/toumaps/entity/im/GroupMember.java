package com.qz.liang.toumaps.entity.im;

public class GroupMember {

	private int memberId;
	private String nickname;
	private String avatar;
	private int role;
	private String remark;
	private long joinTime;
	private int status;

	public int getMemberId() {
		return memberId;
	}
	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}
	public void setJoinTime(long joinTime){
		this.joinTime = joinTime;
	}
	public void setNickname(String nickname){
		this.nickname = nickname;
	}
	public String getNickname() {
		return nickname;
	}
	public void setRole(int role) {
		this.role = role;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public int getRole() {
		return role;
	}
	public String getRemark() {
		return remark;
	}
	public int getStatus() {
		return status;
	}
}
