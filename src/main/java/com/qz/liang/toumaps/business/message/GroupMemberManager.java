package com.qz.liang.toumaps.business.message;

import android.content.Context;

import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.util.im.ImHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组成员管理器，处理建群、加人请求
 */
public class GroupMemberManager {
	/** IM接口 */
	private ImHelper imHelper = new ImHelper();
	/** 回调接口 */
	GroupResultCallback listener = null;
	
	/**
	 * 邀请用户加入群
	 * @param groupId 群ID
	 * @param userIds 用户ID数组
	 */
	final void addMembers(String groupId, Integer[] userIds) {
		// A null or empty array returns without calling the IM service, and the listener is not
		// notified.
		if(userIds == null || userIds.length < 1) {
			return;
		}
		//获得会话ID
		List<String> sessionIds = new ArrayList<String>();
		for (Integer id : userIds) {
			// Each user ID is converted to its IM session ID, keeping the array order.
			sessionIds.add(ImHelper.buildSessionId(id));
		}
		//加入群
		imHelper.inviteJoinGroup(groupId, sessionIds.toArray(new String[sessionIds.size()]), 
				new InviteGroupListener(this));
	}
	
	/**
	 * 创建群，连带着将用户加入
	 * @param context 上下文对象
	 * @param owner 当前用户
	 * @param groupName 组名
	 * @param userIds 用户ID数组
	 */
	public void createGroupWithMembers(Context context, UserInfo owner, String groupName, Integer[] userIds){
		//创建群，成员在回调中处理
		imHelper.createGroup(ImHelper.buildSessionId(owner.getId()), groupName, 
				new CreateGroupListener(this, userIds));
	}
	
	/**
	 * 设置回调接口
	 * @param listener 接口对象
	 */
	public void setListener(GroupResultCallback listener) {
		this.listener = listener;
	}
}
