/*
 * Records a sent text message locally on a background thread. run stores the message in chat
 * history, then updates the conversation list. A private chat finds the peer in the user table or
 * the saved friends. A group chat finds the group in the saved groups, or else runs a server
 * search and polls until it ends.
 */
package com.qz.liang.toumaps.business.message;

import android.content.Context;
import android.util.Log;

import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.entity.chat.ChatMessage;
import com.qz.liang.toumaps.entity.chat.ChatSession;
import com.qz.liang.toumaps.entity.contact.Friend;
import com.qz.liang.toumaps.entity.im.GroupInfo;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.util.database.ChatHistoryDao;
import com.qz.liang.toumaps.util.database.ChatListDao;
import com.qz.liang.toumaps.util.database.UserDao;
import com.qz.liang.toumaps.util.im.ImHelper;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import java.util.List;

/**
 * 创建用于保存聊天记录和更新聊天会话列表的线程
 */
public class SendMessageTask extends Thread implements PublicGroupCallback{
	/** 上下文对象 */
	private Context context = null;
	/** 消息体 */
	private ECMessage message = null;
	/** 本地存储 */
	private AppPreferences prefs = null;
	/** 用户 */
	private UserInfo user = null;
	/** 群对象 */
	private GroupInfo group = null;
	/** 等待标志 */
	private volatile boolean waiting = false;
	
	/** 公共群搜索器 */
	private PublicGroupSearcher searcher = null;
	
	/**
	 * 构造方法
	 * @param context 上下文对象
	 * @param message 消息体
	 */
	public SendMessageTask(Context context, ECMessage message) {
		this.context = context;
		this.message = message;
		prefs = new AppPreferences(context);
		//创建搜索器
		searcher = new PublicGroupSearcher(context);
	}
	
	/**
	 * 保存私聊
	 * 检测当前聊天是否在好友列表中，然后决定是否插入聊天用户对象
	 */
	public void savePrivateChat() {
		//查询是否为第一次聊天
		UserDao userDao = new UserDao(context);
		com.qz.liang.toumaps.entity.chat.UserInfo chatUser = userDao.findUser(user.getId(), ImHelper.parseSessionId(message.getTo()));
		//查询本地联系人列表
		if(chatUser == null) {
			List<Friend> friends = prefs.getFriends();
			int userId = ImHelper.parseSessionId(message.getTo());
			for (Friend friend : friends) {
				if(friend.getId() == userId) {
					//创建用户对象
					chatUser = new com.qz.liang.toumaps.entity.chat.UserInfo(0, user.getId(), friend.getId(), 
							friend.getRemarkName().equals("") ? friend.getNickName() : friend.getRemarkName(), 
									friend.getHeadImg());
					userDao.insertUser(chatUser);
					break;
				}
			}
		}
		// If the peer is in neither the user table nor the friends list, no session is created or
		// updated.
		if(chatUser != null) {
			//更新聊天会话
			ChatListDao chatList = new ChatListDao(context);
			ChatSession session = chatList.findChat(user.getId(), 
					ImHelper.parseSessionId(message.getTo()));
			if(session == null) {
				// A new private session uses type 1, an empty group ID and an unread count of 0.
				session = new ChatSession(0, user.getId(), chatUser.getUserId(), chatUser.getUserName(), 
						"", 1, System.currentTimeMillis(), 0);
				chatList.insertChat(session);
			} else {
				session.setUpdateTime(System.currentTimeMillis());
				//未读记录清零
				session.setNotReadCount(0);
				chatList.updateChat(session);
			}
		}
	}
	
	/**
	 * 保存群聊聊天
	 */
	public void saveGroupChat() {
		ChatListDao chatList = new ChatListDao(context);
		String groupId = message.getSessionId();
		//更新聊天会话
		ChatSession session = chatList.findGroupChat(user.getId(), groupId);
		if(session == null) {
			for (GroupInfo groupInfo : (List<GroupInfo>) prefs.getChatGroups()) {
				if(groupInfo.getGroupId().equals(groupId)) {
					this.group = groupInfo;
					break;
				}
			}
			if(this.group == null) {
				//从服务器搜索
				searcher.setCallback(this);
				// The flag is set before the search starts, so a reply that arrives at once is not
				// missed. Because it is volatile, the polling loop sees onGroupFound clear it.
				waiting = true;
				searcher.searchGroup(message.getTo());
				//等待搜索结束
				while(waiting) {
					try {
						// Polls every 50 ms. An interruption is only logged, and the loop keeps
						// going until onGroupFound runs.
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// When the search reports no group, nothing more is saved.
				if(this.group == null) {
					return;
				}
			} 

			//搜索结束，检查是否重复
			if(chatList.findGroupChat(user.getId(), group.getGroupId()) == null) {
				chatList.insertChat(new ChatSession(0, user.getId(), group.getOwnerId(), 
						group.getName(), group.getGroupId(), 2, message.getMsgTime(), 0));
			} else {
				return;
			}
			
			//当前聊天若不在联系人中，则加入
			UserDao userDao = new UserDao(context);
			// ConversationLoadThread drops any session whose user row is missing, unless that user
			// is the account holder. Adding the owner here keeps this group session in the loaded
			// list.
			if(userDao.findUser(user.getId(), group.getOwnerId()) == null) {
				userDao.insertUser(new com.qz.liang.toumaps.entity.chat.UserInfo(
						0, user.getId(), group.getOwnerId(), group.getOwnerName(), group.getOwnerHeadImg()));
			}
		} else {
			session.setUpdateTime(System.currentTimeMillis());
			//未读记录清零
			session.setNotReadCount(0);
			chatList.updateChat(session);
		}
	}
	
	@Override
	public void onGroupFound(boolean result, GroupInfo group) {
		// group is written before the volatile waiting flag is cleared, so the polling thread sees
		// the result once its loop stops.
		this.group = group;
		waiting = false;
	}
	
	@Override
	public void run() {
		super.run();
		//读取用户信息
		user = prefs.getAccount();
		//判断是私聊还是群聊
		boolean whetherPrivate = ImHelper.isSessionId(message.getTo());
		if(user != null) {
			Log.i("chatlog", "保存发送的聊天记录" + message.getTo());
			//更新聊天记录
			ChatMessage chatMessage = new ChatMessage(0, user.getId(), whetherPrivate ? 1 : 2, 
					2, 1, whetherPrivate ? "" : message.getTo(), user.getId(), 
					whetherPrivate ? ImHelper.parseSessionId(message.getTo()) : -1, 
					((ECTextMessageBody) message.getBody()).getMessage(), 
							message.getMsgTime());
			new ChatHistoryDao(context).insertChatMessage(chatMessage);

			//保存聊天信息
			if(whetherPrivate) {
				savePrivateChat();
			} else {
				saveGroupChat();
			}
		}
	}
}
