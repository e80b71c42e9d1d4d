/*
 * Handles push type 1. It builds a ContactItem for the requester from the msg body and shows a
 * notification with the requester's nickname and verification text that opens AddFriendActivity.
 * It then passes the same ContactItem on through the add-friend request broadcast.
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
import com.qz.liang.toumaps.activity.friend.AddFriendActivity;
import com.qz.liang.toumaps.broadcast.friend.AddFriendReqReceiver;
import com.qz.liang.toumaps.entity.contact.ContactItem;

import org.json.JSONObject;

public class FriendRequestPushHandler extends PushHandler {

	public FriendRequestPushHandler(Context context) {
		super(context);
	}

	@Override
	public int getPushType() {
		return 1;
	}

	@Override
	public void handle(Context context) {
		JSONObject msg = getMsgBody();
		if (msg == null) {
			return;
		}
		ContactItem requester;
		// id, nickName, msg, headImg and state must all be present with the right types; any
		// missing one drops the request with no notification or broadcast.
		try {
			requester = new ContactItem(msg.getInt("id"), 0, msg.getString("nickName"),
				msg.getString("msg"), "", msg.getString("headImg"), msg.getInt("state"));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		String firstLineContent = requester.getNickName() + " 邀请您加为好友";
		Intent onClickIntent = new Intent(context, AddFriendActivity.class);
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
		// Only the custom layout has this second line; the title and ticker carry the first line's
		// text alone.
		notification.contentView.setTextViewText(R.id.sec_line, 
				"验证消息: " + requester.getRemarkName());
		notification.defaults = Notification.DEFAULT_SOUND | 
				Notification.DEFAULT_VIBRATE;
		
		NotificationManager nm = (NotificationManager) 
				context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 1 equals the push type, so a new request replaces the previous request notification
		// instead of stacking.
		nm.notify(1, notification);
		
		// The broadcast follows notify unconditionally, so it is sent whether or not the user ever
		// opens the notification.
		AddFriendReqReceiver.sendAddFriendRequest(context, requester);
	}

}
