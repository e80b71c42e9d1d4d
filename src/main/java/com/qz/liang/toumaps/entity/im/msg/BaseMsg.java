package com.qz.liang.toumaps.entity.im.msg;

import android.annotation.SuppressLint;
import android.os.Parcelable;

@SuppressLint("ParcelCreator")
public abstract class BaseMsg implements Parcelable{
	protected int msgType;
	protected int senderId;
	protected int receiverId;
	protected int state;
	protected String extra="";
	protected int flag;
	protected int level;
	protected String sessionId;
	protected String groupName;
	protected long timestamp;
	
	public int getMsgType(){
		return msgType;
	}
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public void setExtra(String extra) {
		this.extra = extra;
	}
	public String getExtra(){
		return extra;
	}
	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public int getFlag() {
		return flag;
	}
	public void setReceiverId(int receiverId) {
		this.receiverId = receiverId;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setState(int state) {
		this.state = state;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public long getTimestamp(){
		return timestamp;
	}
	public void setLevel(int level){
		this.level = level;
	}
}
