/*
 * Clears the unread count of one conversation on a background thread. It reads the stored account,
 * finds the private or group session for targetId in the chat list, sets the count to 0 and writes
 * the session back.
 */
package com.qz.liang.toumaps.business.message;

import android.content.Context;

import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.entity.chat.ChatSession;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.util.database.ChatListDao;
import com.qz.liang.toumaps.util.im.ImHelper;

/**
 * 标记消息为已读线程
 */
public class MarkReadThread extends Thread {
	//属性
	private Context context = null;
	private String targetId = null;
	
	/**
	 * 构造函数
	 * @param context 上下文对象
	 * @param targetId 聊天对象ID
	 */
	public MarkReadThread(Context context, String targetId) {
		this.context = context;
		this.targetId = targetId;
	}
	
	@Override
	public void run() {
		super.run();
		
		//获得当前用户
		UserInfo user = new AppPreferences(context).getAccount();
		//更新指定的会话
		if(user != null) {
			ChatListDao listDao = new ChatListDao(context);
			//判定类型
			ChatSession session = null;
			// A session ID selects the private session of the parsed peer ID; any other string is
			// looked up as a group ID.
			if(ImHelper.isSessionId(targetId)) {
				session = listDao.findChat(user.getId(), ImHelper.parseSessionId(targetId));
			} else {
				session = listDao.findGroupChat(user.getId(), targetId);
			}
			if(session != null) {
				session.setNotReadCount(0);
				listDao.updateChat(session);
			}
		}
	}
}
