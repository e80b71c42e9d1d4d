package com.qz.liang.toumaps.business.message;

import android.content.Context;
import android.os.Handler;

import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.util.AppPreferences;

/**
 * 加载聊天历史记录
 */
public class ChatHistoryLoader {
	/** 公共属性，由发起者设置 */
	/** 上下文对象 */
	Context context = null;
	/** 是否正在加载 */
	boolean loading = false;
	/** 回调接口 */
	MessageListCallback callback = null;
	
	/** 自用属性 */
	/** Handler */
	Handler handler = null;
	/** 用户对象 */
	UserInfo user = null;
	
	/**
	 * 构造方法
	 * @param context 上下文对象
	 */
	public ChatHistoryLoader(Context context) {
		//初始化属性
		this.context = context;
		// The account is read once. HistoryLoadThread uses it for the user ID and for the user's
		// own avatar.
		user = new AppPreferences(context).getAccount();
		handler = new ChatHandler(this);
	}
	
	/**
	 * 加载更多历史消息
	 * @param startTime 最早的消息的时间
	 * @param targetId 聊天ID
	 * @param limit 限制数量
	 */
	public void loadHistory(long startTime, String targetId, int limit) {
		// Calls made while a load is running, or before a callback is set, are dropped rather than
		// queued. ChatHandler clears loading.
		if(callback != null && !loading) {
			loading = true;
			new HistoryLoadThread(this, startTime, targetId, limit).start();
		}
	}
	
	/**
	 * 设置回调接口
	 * @param callback 接口对象
	 */
	public void setCallback(MessageListCallback callback) {
		this.callback = callback;
	}
}
