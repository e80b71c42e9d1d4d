/*
 * Handles push type 10. It reads planId from the msg body and sends only the rejoin removal
 * broadcast for it, the same broadcast that plan deletion and member deletion also send.
 */
package com.qz.liang.toumaps.business.bdpush;

import android.content.Context;

import com.qz.liang.toumaps.broadcast.travel.RejoinHandlerRecv;

import org.json.JSONObject;

public class PlanRejoinPushHandler extends PushHandler {

	public PlanRejoinPushHandler(Context context) {
		super(context);
	}

	@Override
	public int getPushType() {
		return 10;
	}

	@Override
	public void handle(Context context) {
		JSONObject msg = getMsgBody();
		if (msg == null) {
			return;
		}
		int planId;
		try {
			planId = msg.getInt("planId");
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		RejoinHandlerRecv.sendRemoveRejoin(context, planId);
	}

}
