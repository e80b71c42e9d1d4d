/*
 * Runs at most one conversation load at a time. loadConversations sets loading and starts a
 * ConversationLoadThread; ConversationHandler clears loading and passes the list to the callback.
 */
package com.qz.liang.toumaps.business.message;

import android.content.Context;
import android.os.Handler;

import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.util.AppPreferences;

/**
 * 加载会话管理器
 */
public class ConversationLoader {
	/** 公共属性，由发起者设置 */
	/** 上下文对象 */
	Context context = null;
	/** 是否正在加载 */
	boolean loading = false;
	/** 加载完成回调接口 */
	ConversationCallback callback = null;
	
	/** 自用属性 */
	/** Handler对象 */
	Handler handler = null;
	
	/**
	 * 构造方法
	 * @param context 上下文对象
	 */
	public ConversationLoader(Context context) {
		this.context = context;
		// The no-argument Handler binds to the Looper of the thread that builds it, so the loader
		// must be created on a thread that has one, such as the main thread.
		handler = new ConversationHandler(this);
	}
	
	/**
	 * 加载会话列表
	 */
	public void loadConversations() {
		UserInfo user = new AppPreferences(context).getAccount();
		if(callback != null && !loading && user != null) {
			loading = true;
			new ConversationLoadThread(this, user).start();
		}
	}
	
	/**
	 * 设置加载完成回调接口
	 * @param callback 接口对象
	 */
	public void setCallback(ConversationCallback callback){
		this.callback = callback;
	}
}
