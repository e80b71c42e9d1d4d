/*
 * Stand-in for the Yuntongxun IM SDK (ECSDK) class com.yuntongxun.ecsdk.ECMessage, written from
 * this app's calls: a message with its sender ("form", spelled as the app calls it), recipient,
 * session id, time, direction and body. Ids are kept as set; the stand-in never rewrites them.
 */
package com.yuntongxun.ecsdk;

public class ECMessage {

	public enum Type {
		TXT
	}

	public enum Direction {
		SEND, RECEIVE
	}

	private final Type type;
	private String form;
	private String to;
	private String sessionId;
	private long msgTime;
	private Direction direction;
	private ECMessageBody body;

	ECMessage(Type type) {
		this.type = type;
	}

	public static ECMessage createECMessage(Type type) {
		return new ECMessage(type);
	}

	/**
	 * The copy a recipient receives: same type, sender, recipient, time and body, with the given
	 * session id (the group for a group message, else the sender).
	 */
	ECMessage receivedCopy(String sessionId) {
		ECMessage copy = new ECMessage(type);
		copy.form = form;
		copy.to = to;
		copy.sessionId = sessionId;
		copy.msgTime = msgTime;
		copy.direction = Direction.RECEIVE;
		copy.body = body;
		return copy;
	}

	public Type getType() {
		return type;
	}

	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public void setDirection(Direction direction) {
		this.direction = direction;
	}

	public ECMessageBody getBody() {
		return body;
	}

	public void setBody(ECMessageBody body) {
		this.body = body;
	}
}
