/*
 * Handles push type 3. It removes the friend whose id equals the userId inside the msg body from
 * the stored list, saves the list, and broadcasts the removal with that id.
 */
package com.qz.liang.toumaps.business.bdpush;

import android.content.Context;

import com.qz.liang.toumaps.broadcast.friend.FriendListChangeReceiver;
import com.qz.liang.toumaps.entity.contact.Friend;
import com.qz.liang.toumaps.util.AppPreferences;

import java.util.List;

import org.json.JSONObject;

public class FriendDeletePushHandler extends PushHandler {

	public FriendDeletePushHandler(Context context) {
		super(context);
	}

	@Override
	public int getPushType() {
		return 3;
	}

	@Override
	public void handle(Context context) {
		JSONObject msg = getMsgBody();
		if (msg == null) {
			return;
		}
		int deletedId;
		try {
			deletedId = msg.getInt("userId");
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		AppPreferences preferences = new AppPreferences(context);
		List<Friend> friends = preferences.getFriends();
		Friend deletedFriend = null;
		// Only the first matching entry is removed; the broadcast below is sent even when no
		// stored friend matches.
		for (Friend f : friends) {
			if (f.getId() == deletedId) {
				deletedFriend = f;
				break;
			}
		}
		if (deletedFriend != null) {
			friends.remove(deletedFriend);
			preferences.saveFriends(friends);
		}
		FriendListChangeReceiver.sendFriendListChange(
				context, false, deletedId);
	}

}
