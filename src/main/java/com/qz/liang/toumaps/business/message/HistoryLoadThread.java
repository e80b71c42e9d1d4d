/*
 * Loads one page of chat history off the main thread. It chooses private or group history from the
 * form of targetId, turns each stored ChatMessage into a TxtMsg with the sender's avatar filled
 * in, and posts the list to the loader's handler, which passes it to the callback.
 */
package com.qz.liang.toumaps.business.message;

import android.os.Message;

import com.qz.liang.toumaps.entity.chat.ChatMessage;
import com.qz.liang.toumaps.entity.chat.UserInfo;
import com.qz.liang.toumaps.entity.im.msg.TxtMsg;
import com.qz.liang.toumaps.util.database.ChatHistoryDao;
import com.qz.liang.toumaps.util.database.UserDao;
import com.qz.liang.toumaps.util.im.ImHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载历史消息线程
 */
class HistoryLoadThread extends Thread {
	final ChatHistoryLoader loader;
	
	private long startTime = 0;
	private String targetId = "";
	private int limit = 0;
	
	public HistoryLoadThread(ChatHistoryLoader loader, long startTime, String targetId, int limit) {
		this.loader = loader;
		this.startTime = startTime;
		this.targetId = targetId;
		this.limit = limit;
	}
	
	@Override
	public void run() {
		super.run();
		
		//在数据库加载消息
		int userId = loader.user.getId();
		// A session ID names one peer, and the peer's numeric ID is parsed out for the private
		// query; any other string is used as a group ID.
		boolean isPrivate = ImHelper.isSessionId(targetId);
		List<ChatMessage> messages = isPrivate ? 
				new ChatHistoryDao(loader.context).loadPrivateHistory(userId, ImHelper.parseSessionId(targetId), startTime, limit) :
					new ChatHistoryDao(loader.context).loadGroupHistory(userId, targetId, startTime, limit);
		List<TxtMsg> result = new ArrayList<TxtMsg>();
		
		UserInfo tmpUser = null;
		//补全数据中没有的信息
		UserDao userDao = new UserDao(loader.context);
		for (ChatMessage chatMessage : messages) {
			TxtMsg history = new TxtMsg();
			//复制属性
			history.setMsgId(chatMessage.getId());
			history.setTargetType(chatMessage.getTargetType());
			history.setRecvType(chatMessage.getRecvType());
			// Group messages carry their group ID in extra; private messages get an empty string.
			history.setExtra(isPrivate ? "" : targetId);
			history.setSendFrom(chatMessage.getSendFrom());
			history.setRecvId(chatMessage.getRecvId());
			//设置头像
			if(tmpUser != null && tmpUser.getUserId() == chatMessage.getSendFrom()) {
				history.setSenderAvatar(tmpUser.getUserImg());
			} else {
				tmpUser = userDao.findUser(loader.user.getId(), chatMessage.getSendFrom());
				if(tmpUser == null) {
					// When no user row exists, the signed-in user's own messages get the account's
					// avatar and all other messages get an empty avatar.
					if(userId == chatMessage.getSendFrom()) {
						history.setSenderAvatar(loader.user.getHeadImg());
					} else {
						history.setSenderAvatar("");
					}
				} else {
					history.setSenderAvatar(tmpUser.getUserImg());
				}
			}
			history.setTimestamp(chatMessage.getCreateTime());
			history.setMsgType(chatMessage.getMsgType());
			history.setContent(chatMessage.getContent());
			//添加到结果集
			result.add(history);
		}
		
		//返回主线程
		Message msg = new Message();
		msg.what = 0;
		msg.obj = result;
		loader.handler.sendMessage(msg);		
	}
}
