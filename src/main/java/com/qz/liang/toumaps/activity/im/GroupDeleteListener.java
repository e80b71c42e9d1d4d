/*
 * Finishes disbanding a group once the IM SDK reports error code 200. It runs DeleteGroupTask with
 * the account key and the activity's sessionId, not the groupId argument, then clears the cached
 * chat groups. Any other code leaves the server and the cache untouched.
 */
package com.qz.liang.toumaps.activity.im;

import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.util.task.TaskRunner;
import com.qz.liang.toumaps.util.task.remote.group.DeleteGroupTask;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;

/**
 * 解散群监听
 */
class GroupDeleteListener implements ECGroupManager.OnDeleteGroupListener {

	final ChatInfoActivity chatInfoActivity;

	GroupDeleteListener(ChatInfoActivity chatInfoActivity) {
		this.chatInfoActivity = chatInfoActivity;
	}

	@Override
	public void onComplete(ECError error) {

	}

	@Override
	public void onDeleteGroupComplete(ECError error, String groupId) {

		if (error.errorCode == 200) {

			new TaskRunner().execute(new DeleteGroupTask(
					new AppPreferences(chatInfoActivity).getAccount()
							.getKey(), chatInfoActivity.sessionId));

			new AppPreferences(chatInfoActivity).clearChatGroups();
		}

	}
}
