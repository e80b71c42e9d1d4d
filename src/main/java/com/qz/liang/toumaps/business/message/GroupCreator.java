package com.qz.liang.toumaps.business.message;

import android.content.Context;

import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.util.im.ImHelper;

/**
 * 群组创建器，用于创建群并关联计划
 */
public class GroupCreator {
	/** ytx接口 */
	private ImHelper imHelper = new ImHelper();
	
	/**
	 * 创建群
	 * @param context 上下文对象
	 * @param user 用户
	 * @param planId 计划ID
	 * @param groupName 群名
	 * @param memberIds 成员列表
	 */
	public void createGroup(Context context, UserInfo user, int planId, String groupName, int[] memberIds) {
		//创建群组，进入群组创建回调才能获得群Id
		imHelper.createGroup(ImHelper.buildSessionId(user.getId()), groupName, 
				new GroupCreateListener(this, user, planId, context, groupName, memberIds));
	}
}
