/*
 * Handles push type 7. With planId, authorId and title from the msg body, it broadcasts the plan
 * deletion and then a request to remove any rejoin entry for that plan id.
 */
package com.qz.liang.toumaps.business.bdpush;

import android.content.Context;

import com.qz.liang.toumaps.broadcast.plan.DeletePlanRecv;
import com.qz.liang.toumaps.broadcast.travel.RejoinHandlerRecv;

import org.json.JSONObject;

public class PlanDeletePushHandler extends PushHandler {

	public PlanDeletePushHandler(Context context) {
		super(context);
	}

	@Override
	public int getPushType() {
		return 7;
	}

	@Override
	public void handle(Context context) {
		JSONObject msg = getMsgBody();
		if (msg == null) {
			return;
		}
		int planId;
		int authorId;
		String title;
		// A missing field stops both broadcasts.
		try {
			planId = msg.getInt("planId");
			authorId = msg.getInt("authorId");
			title = msg.getString("title");
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		DeletePlanRecv.sendDeletePlan(context, planId, authorId, title);
		RejoinHandlerRecv.sendRemoveRejoin(context, planId);
	}

}
