/*
 * Receives Baidu Frontia push callbacks. A successful bind stores the channel id and announces it
 * by broadcast, and an unbind clears it. Each pushed message is parsed as JSON, checked against
 * the logged-in account and routed to the PushHandler subclass for its numeric type. The chosen
 * handler gets the whole message through setMessage and then dispatch, which reads the type again
 * and calls handle, where the handler reads its own fields from the nested msg object. Tag and
 * notification-click callbacks do nothing.
 */
package com.qz.liang.toumaps.business.bdpush;

import android.content.Context;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.qz.liang.toumaps.broadcast.account.AccountPushRegister;
import com.qz.liang.toumaps.business.AppState;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.util.AppPreferences;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BDPushMessageReceiver extends FrontiaPushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {

		// A null channel id leaves any stored id untouched and sends no broadcast; a non-null id
		// is stored first, so it is already set in AppState when the register broadcast goes out.
		if (channelId != null) {
			AppState.setPushChannelId(channelId);
			AccountPushRegister.sendRegisterBroadcast(context);
		}
		System.out.println("dev:bind()收到》》》" + channelId);
	}

	@Override
	public void onSetTags(Context context, int errorCode, List<String> successTags,
			List<String> failTags, String requestId) {
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		AppState.setPushChannelId(null);
	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
	}

	@Override
	public void onDelTags(Context context, int errorCode, List<String> successTags,
			List<String> failTags, String requestId) {
	}

	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		System.out.println("dev:omMessage()收到》》》" + message);
		JSONObject msg = null;
		int receiverId;
		int type;
		// Both userId and type must be present as ints; a message that is not JSON or lacks either
		// is logged and dropped.
		try {
			msg = new JSONObject(message);
			receiverId = msg.getInt("userId");
			type = msg.getInt("type");
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		AppPreferences preferences = new AppPreferences(context);
		UserInfo account = preferences.getAccount();
		// Messages arriving while no account is stored, or addressed to another user, are ignored;
		// for example userId 7 is dropped when the stored account has id 5.
		if (account == null || account.getId() != receiverId) {
			return;
		}
		PushHandler handler = null;
		// Types 1 to 10 each map to one handler whose getPushType returns the same number; any
		// other type leaves handler null and the message is dropped.
		switch (type) {
		case 1:
			handler = new FriendRequestPushHandler(context);
			break;
		case 2:
			handler = new FriendAgreePushHandler(context);
			break;
		case 3:
			handler = new FriendDeletePushHandler(context);
			break;
		case 4:
			handler = new PlanAddMemPushHandler(context);
			break;
		case 5:
			handler = new PlanAgreePushHandler(context);
			break;
		case 6:
			handler = new PlanMemExitPushHandler(context);
			break;
		case 7:
			handler = new PlanDeletePushHandler(context);
			break;
		case 8:
			handler = new PlanModifyPushHandler(context);
			break;
		case 9:
			handler = new PlanMemDeletePushHandler(context);
			break;
		case 10:
			handler = new PlanRejoinPushHandler(context);
			break;
		}
		if (handler != null) {
			handler.setMessage(msg);
			handler.dispatch();
		}
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description,
			String customContentString) {
	}

}
