/*
 * Abstract base for chat messages passed between Android components as Parcelable objects, holding
 * the routing, sender and timing fields every message kind shares. It does no parceling itself, so
 * each subclass writes these protected fields and its creator reads them back in the same order.
 */
package com.qz.liang.toumaps.entity.im.msg;

import android.annotation.SuppressLint;
import android.os.Parcelable;

@SuppressLint("ParcelCreator")
public abstract class BaseMsg implements Parcelable{
	protected int msgId;
	/**
	 * targetType, recvType, msgType and recvId have setters but no getters, so subclasses read
	 * them directly as protected fields.
	 */
	protected int targetType;
	protected int recvType;
	protected int msgType;
	/**
	 * Starts non-null, unlike the other string fields, which stay null until set.
	 */
	protected String extra="";
	protected int sendFrom;
	protected int recvId;
	protected String senderAvatar;
	protected String senderName;
	protected long timestamp;
	
	public int getMsgId(){
		return msgId;
	}
	public void setMsgId(int msgId) {
		this.msgId = msgId;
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
	public void setTargetType(int targetType) {
		this.targetType = targetType;
	}
	public void setSenderAvatar(String senderAvatar) {
		this.senderAvatar = senderAvatar;
	}
	public int getSendFrom() {
		return sendFrom;
	}
	public void setRecvType(int recvType) {
		this.recvType = recvType;
	}
	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}
	public String getSenderAvatar() {
		return senderAvatar;
	}
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	public String getSenderName() {
		return senderName;
	}
	public void setSendFrom(int sendFrom) {
		this.sendFrom = sendFrom;
	}
	public long getTimestamp(){
		return timestamp;
	}
	public void setRecvId(int recvId){
		this.recvId = recvId;
	}
}
