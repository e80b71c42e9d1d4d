/*
 * Handles push type 9. It reads only planId from the msg body and sends two broadcasts for it: a
 * member-deletion one, then the same rejoin removal that plan deletion sends.
 */
package com.qz.liang.toumaps.business.bdpush;

import android.content.Context;

import com.qz.liang.toumaps.broadcast.plan.DeletePlanMemRecv;
import com.qz.liang.toumaps.broadcast.travel.RejoinHandlerRecv;

import org.json.JSONObject;

public class PlanMemDeletePushHandler extends PushHandler {

	public PlanMemDeletePushHandler(Context context) {
		super(context);
	}

	@Override
	public int getPushType() {
		return 9;
	}

	@Override
	public void handle(Context context) {
		JSONObject msg = getMsgBody();
		if (msg == null) {
			return;
		}
		int planId;
		// Without planId neither broadcast is sent.
		try {
			planId = msg.getInt("planId");
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		DeletePlanMemRecv.sendDeletePlanMem(context, planId);
		RejoinHandlerRecv.sendRemoveRejoin(context, planId);
	}

}
