/*
 * Handles push type 6. It reads the plan id, author id, the exiting user's id and nickname, and
 * the plan title from the msg body, and hands all five to the exit-member broadcast.
 */
package com.qz.liang.toumaps.business.bdpush;

import android.content.Context;

import com.qz.liang.toumaps.broadcast.plan.ExitPlanMemRecv;

import org.json.JSONObject;

public class PlanMemExitPushHandler extends PushHandler {

	public PlanMemExitPushHandler(Context context) {
		super(context);
	}

	@Override
	public int getPushType() {
		return 6;
	}

	@Override
	public void handle(Context context) {
		JSONObject msg = getMsgBody();
		if (msg == null) {
			return;
		}
		int planId;
		int authorId;
		int userId;
		String userNickName;
		String title;
		try {
			// Any missing or mistyped field ends handling with only a stack trace.
			planId = msg.getInt("planId");
			authorId = msg.getInt("authorId");
			userId = msg.getInt("userId");
			userNickName = msg.getString("userNickName");
			title = msg.getString("title");
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		ExitPlanMemRecv.sendExitPlanMem(context, planId, authorId, userId, 
				userNickName, title);
	}

}
