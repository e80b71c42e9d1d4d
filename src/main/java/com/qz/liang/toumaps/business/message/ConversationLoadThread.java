/*
 * Builds the conversation list off the main thread. It reads the user's chat sessions from the
 * database, looks up each session's user to get an avatar, copies the session fields into
 * GroupMember objects, and posts the list to the loader's handler.
 */
package com.qz.liang.toumaps.business.message;

import android.os.Message;

import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.entity.chat.ChatSession;
import com.qz.liang.toumaps.entity.im.GroupMember;
import com.qz.liang.toumaps.util.database.ChatListDao;
import com.qz.liang.toumaps.util.database.UserDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话加载线程
 */
class ConversationLoadThread extends Thread {
	final ConversationLoader loader;
	
	//属性
	private UserInfo user = null;
	
	public ConversationLoadThread(ConversationLoader loader, UserInfo user){
		this.loader = loader;
		this.user = user;
	}
	
	@Override
	public void run(){
		super.run();
		
		//从数据库读取会话
		List<ChatSession> chatList = new ChatListDao(loader.context).listChats(user.getId());
		List<GroupMember> convList = new ArrayList<GroupMember>();
		GroupMember conv = null;
		//封装成结果集
		com.qz.liang.toumaps.entity.chat.UserInfo tmpUser = null;
		UserDao userDao = new UserDao(loader.context);
		for (ChatSession session : chatList) {
			conv = new GroupMember();
			//获得用户信息
			tmpUser = userDao.findUser(user.getId(), session.getUserId());
			//找不到用户时，若为登录用户本人则使用自己的头像，否则跳过
			if(tmpUser == null) {
				if(user.getId() == session.getUserId()) {
					tmpUser = new com.qz.liang.toumaps.entity.chat.UserInfo(0, 0, 0, null, user.getHeadImg());
				} else {
					continue;
				}
			}
			//复制属性
			conv.setType(session.getType());
			conv.setName(session.getName());
			conv.setAvatar(tmpUser.getUserImg());
			conv.setUserId(session.getUserId());
			// Type 2 marks a group session. Every other type gets an empty group ID, so only group
			// rows carry a group ID.
			conv.setGroupId(session.getType() == 2 ? session.getGroupId() : "");
			conv.setUpdateTime(session.getUpdateTime());
			conv.setNotReadCount(session.getNotReadCount());
			//添加到列表
			convList.add(conv);
		}
		
		//返回主线程
		Message msg = new Message();
		msg.what = 0;
		msg.obj = convList;
		// The list goes back through the handler, which runs on the thread that built the loader;
		// ConversationHandler clears loading there.
		loader.handler.sendMessage(msg);
	}
}
