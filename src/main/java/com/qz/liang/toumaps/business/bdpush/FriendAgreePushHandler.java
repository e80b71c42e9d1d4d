/*
 * Handles push type 2. It builds a line from the accepting user's nickName in the msg body and
 * clears the locally stored friend list. It then posts a sound-and-vibrate notification that opens
 * FriendListActivity and broadcasts a friend-list change.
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
import com.qz.liang.toumaps.activity.friend.FriendListActivity;
import com.qz.liang.toumaps.broadcast.friend.FriendListChangeReceiver;
import com.qz.liang.toumaps.util.AppPreferences;

import org.json.JSONObject;

public class FriendAgreePushHandler extends PushHandler {

	public FriendAgreePushHandler(Context context) {
		super(context);
	}

	@Override
	public int getPushType() {
		return 2;
	}

	@Override
	public void handle(Context context) {
		JSONObject msg = getMsgBody();
		if (msg == null) {
			return;
		}
		String firstLineContent;
		// A body without nickName ends handling before anything is cleared or shown.
		try {
			firstLineContent = msg.getString("nickName") + " 已同意加您为好友";
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		AppPreferences preferences = new AppPreferences(context);
		// Nothing else is read from the body, so the new friend is not added locally; the whole
		// stored list is cleared instead.
		preferences.clearFriends();
		
		Intent onClickIntent = new Intent(context, FriendListActivity.class);
		// FLAG_CANCEL_CURRENT with request code 0 replaces any earlier PendingIntent for the same
		// activity intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, 
				onClickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.notify_agree_add_friend);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContent(contentView);
		
		builder.setSmallIcon(R.drawable.ic_launcher)
			.setContentTitle(firstLineContent)
			.setTicker(firstLineContent)
			.setAutoCancel(true)
			.setContentIntent(pendingIntent)
			.setWhen(System.currentTimeMillis());
		
		Notification notification = builder.build();
		// The text is set on the built notification's contentView, which is the custom layout
		// passed to setContent, so first_line shows the same string as the title and ticker.
		notification.contentView.setTextViewText(R.id.first_line, 
				firstLineContent);
		notification.defaults = Notification.DEFAULT_SOUND | 
				Notification.DEFAULT_VIBRATE;
		
		NotificationManager nm = (NotificationManager) 
				context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 2 matches the push type, so a newer acceptance replaces the previous notification,
		// and cancelNotification(context, 2) removes it.
		nm.notify(2, notification);
		
		FriendListChangeReceiver.sendFriendListChange(context, true, -1);
	}

}
