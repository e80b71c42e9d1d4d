/*
 * Handles push type 4, an invitation to join a plan. It reads planId, authorId, authorName and
 * title from the msg body, and swaps in the author's remark name when the author is a stored
 * friend. It then shows a notification that opens EditPlanActivity for that plan and broadcasts
 * the invitation with planId and authorId.
 */
package com.qz.liang.toumaps.business.bdpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.activity.plan.EditPlanActivity;
import com.qz.liang.toumaps.broadcast.plan.PlanAddMemRecv;
import com.qz.liang.toumaps.entity.contact.Friend;
import com.qz.liang.toumaps.util.AppPreferences;

import java.util.List;

import org.json.JSONObject;

public class PlanAddMemPushHandler extends PushHandler {

	public PlanAddMemPushHandler(Context context) {
		super(context);
	}

	@Override
	public int getPushType() {
		return 4;
	}

	@Override
	public void handle(Context context) {
		JSONObject msg = getMsgBody();
		if (msg == null) {
			return;
		}
		int planId;
		int authorId;
		String authorName;
		String title;
		try {
			planId = msg.getInt("planId");
			authorId = msg.getInt("authorId");
			authorName = msg.getString("authorName");
			title = msg.getString("title");
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// prefer the author's remark name when the author is a friend and has one
		List<Friend> friends = new AppPreferences(context).getFriends();
		// The loop stops at the first friend with the author's id, and a remark that is empty
		// after trimming keeps the pushed authorName; for example authorName "nick" with a stored
		// remark "  pal " displays "pal".
		for (Friend f : friends) {
			if (f.getId() == authorId) {
				String n = f.getRemarkName().trim();
				if (!n.equals("")) {
					authorName = n;
				}
				break;
			}
		}
		String firstLineContent = authorName + " 邀请您加入行程";
		Intent onClickIntent = new Intent(context, EditPlanActivity.class);
		// The plan id travels as the "id" extra; FLAG_CANCEL_CURRENT makes the new PendingIntent
		// carry this id rather than one left from an earlier invitation.
		onClickIntent.putExtra("id", planId);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, 
				onClickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.notify_req_add_friend);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContent(contentView);
		
		builder.setSmallIcon(R.drawable.ic_launcher)
			.setContentTitle(firstLineContent)
			.setTicker(firstLineContent)
			.setAutoCancel(true)
			.setContentIntent(pendingIntent)
			.setWhen(System.currentTimeMillis());
		
		Notification notification = builder.build();
		notification.contentView.setTextViewText(R.id.first_line, 
				firstLineContent);
		notification.contentView.setTextViewText(R.id.sec_line, 
				"行程名称: " + title);
		notification.defaults = Notification.DEFAULT_SOUND | 
				Notification.DEFAULT_VIBRATE;
		
		NotificationManager nm = (NotificationManager) 
				context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 4 equals the push type, so only the latest plan invitation stays posted.
		nm.notify(4, notification);
		PlanAddMemRecv.sendPlanAddMem(context, planId, authorId);
	}

}
