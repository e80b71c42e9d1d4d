package com.qz.liang.toumaps.activity.im;

import com.qz.liang.toumaps.util.AppPreferences;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager.OnQuitGroupListener;

/**
 * Clears the cached chat groups when the quit callback fires, whatever the error code, unlike
 * GroupDeleteListener, which checks for 200.
 */
class GroupQuitListener implements OnQuitGroupListener {

	final ChatInfoActivity chatInfoActivity;

	GroupQuitListener(ChatInfoActivity chatInfoActivity) {
		this.chatInfoActivity = chatInfoActivity;
	}

	@Override
	public void onComplete(ECError error) {

	}

	@Override
	public void onQuitGroupComplete(ECError error, String groupId) {
		new AppPreferences(chatInfoActivity).clearChatGroups();
	}
}
