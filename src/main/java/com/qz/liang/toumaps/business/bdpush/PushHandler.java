/*
 * Base for the push handlers. It keeps the context from construction and the message from
 * setMessage, and dispatch calls handle only when the message's type equals getPushType.
 * getMsgBody returns the nested msg object or null, and every subclass shown returns early on
 * null.
 */
package com.qz.liang.toumaps.business.bdpush;

import android.app.NotificationManager;
import android.content.Context;

import org.json.JSONObject;

public abstract class PushHandler {
	private JSONObject message = null;
	private Context context = null;
	
	public PushHandler(Context context) {
		this.context = context;
	}
	
	/**
	 * Static, so a notification can be cancelled by id without a handler; the notifying handlers
	 * use their push type as the id.
	 */
	public static void cancelNotification(Context context, int id) {
		((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE))
			.cancel(id);
	}
	
	public void setMessage(JSONObject message) {
		this.message = message;
	}
	
	public abstract int getPushType();
	
	/**
	 * setMessage must come first; with no message, a missing type or a mismatched type, nothing
	 * runs.
	 */
	public void dispatch() {
		if (message != null) {
			int type;
			try {
				type = message.getInt("type");
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			if (type == getPushType()) {
				handle(context);
			}
		}
	}
	
	public abstract void handle(Context context);
	
	public JSONObject getMsgBody() {
		JSONObject msg = null;
		if (message != null) {
			try {
				msg = message.getJSONObject("msg");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return msg;
	}
}
