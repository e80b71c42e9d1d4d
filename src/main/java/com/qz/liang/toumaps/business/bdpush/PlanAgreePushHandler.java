/*
 * Handles push type 5. It reads the plan id, author id, the joining user's id, nickname and head
 * image, and the plan title from the msg body, then forwards them all through the
 * agree-plan-member broadcast without posting a notification.
 */
package com.qz.liang.toumaps.business.bdpush;

import android.content.Context;

import com.qz.liang.toumaps.broadcast.plan.AgreePlanMemRecv;

import org.json.JSONObject;

public class PlanAgreePushHandler extends PushHandler {

	public PlanAgreePushHandler(Context context) {
		super(context);
	}

	@Override
	public int getPushType() {
		return 5;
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
		String userHeadImg;
		String title;
		// All six fields are required; if any is missing the broadcast is skipped.
		try {
			planId = msg.getInt("planId");
			authorId = msg.getInt("authorId");
			userId = msg.getInt("userId");
			userNickName = msg.getString("userNickName");
			userHeadImg = msg.getString("userHeadImg");
			title = msg.getString("title");
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		AgreePlanMemRecv.sendAgreePlanMem(context, planId, authorId, userId, 
				userNickName, userHeadImg, title);
	}

}
