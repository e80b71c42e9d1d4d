/*
 * Handles the IM SDK's reply to a create-group call. On success it registers the group ID with the
 * server through CreateGroupTask, adds a type-2 session for the group to the local chat list, and
 * invites the given members through GroupMemberManager.
 */
package com.qz.liang.toumaps.business.message;

import android.content.Context;
import android.util.Log;

import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.entity.chat.ChatSession;
import com.qz.liang.toumaps.util.database.ChatListDao;
import com.qz.liang.toumaps.util.task.TaskRunner;
import com.qz.liang.toumaps.util.task.remote.group.CreateGroupTask;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager.OnCreateGroupListener;
import com.yuntongxun.ecsdk.im.ECGroup;

/**
 * 创建群组回调接口
 */
class GroupCreateListener implements OnCreateGroupListener {
	final GroupCreator creator;
	private final UserInfo user;
	private final int planId;
	private final Context context;
	private final String groupName;
	private final int[] memberIds;
	
	GroupCreateListener(GroupCreator creator, UserInfo user, int planId, Context context, String groupName, int[] memberIds){
		this.creator = creator;
		this.user = user;
		this.planId = planId;
		this.context = context;
		this.groupName = groupName;
		this.memberIds = memberIds;
	}
	
	@Override
	public void onComplete(ECError error) {
		
	}

	@Override
	public void onCreateGroupComplete(ECError ecError, ECGroup ecGroup) {
		// Any code other than 200 is logged and ends the method here, so the server, the local
		// list and the members are all left untouched.
		if(ecError.errorCode != 200) {
			Log.i("chatlog", "创建群失败:" + ecError);
			return;
		}
		//获得群ID
		String groupId = ecGroup.getGroupId();
		//创建任务
		CreateGroupTask task = new CreateGroupTask(user.getKey(), planId, groupId);
		//执行任务
		new TaskRunner().execute(task);
		//将群组加入会话列表
		new ChatListDao(context).insertChat(new ChatSession(0, user.getId(), user.getId(), 
				groupName, groupId, 2, System.currentTimeMillis(), 0));
		//邀请成员
		if(memberIds != null) {
			// The int IDs are boxed one by one because addMembers takes Integer[]; for example,
			// {5, 9} becomes Integer[]{5, 9}.
			Integer[] userIds = new Integer[memberIds.length];
			for(int i = 0; i < memberIds.length; i++) {
				userIds[i] = memberIds[i];
			}
			new GroupMemberManager().addMembers(groupId, userIds);
		}
	}
}
