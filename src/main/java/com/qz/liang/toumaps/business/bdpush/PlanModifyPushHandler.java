/*
 * Handles push type 8. planId, authorId and title from the msg body are forwarded unchanged
 * through the modify-plan broadcast, and no notification is posted.
 */
package com.qz.liang.toumaps.business.bdpush;

import android.content.Context;

import com.qz.liang.toumaps.broadcast.plan.ModifyPlanRecv;

import org.json.JSONObject;

public class PlanModifyPushHandler extends PushHandler {

	public PlanModifyPushHandler(Context context) {
		super(context);
	}

	@Override
	public int getPushType() {
		return 8;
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
		try {
			// If any field is missing the broadcast is skipped.
			planId = msg.getInt("planId");
			authorId = msg.getInt("authorId");
			title = msg.getString("title");
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		ModifyPlanRecv.sendModifyPlan(context, planId, authorId, title);
	}

}
