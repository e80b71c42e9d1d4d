/*
 * Reads the stored notification setting for the listener's chat off the main thread and posts the
 * resulting on/off value to the listener's handler.
 */
package com.qz.liang.toumaps.business.message;

import android.os.Message;

import com.qz.liang.toumaps.entity.chat.ChatSettings;
import com.qz.liang.toumaps.util.im.ImHelper;

/**
 * 已有设置项查询线程
 */
class ToggleStateQueryThread extends Thread {
	final NotifyToggleListener listener;
	ToggleStateQueryThread(NotifyToggleListener listener){
		this.listener = listener;
	}
	
	@Override
	public void run(){
		super.run();
		//判断是私聊还是群聊
		boolean whetherPrivate = ImHelper.isSessionId(listener.targetId);
		//查询设置
		ChatSettings settings = null;
		// A session ID selects the private settings of the parsed peer; any other string is
		// treated as a group ID.
		if(whetherPrivate) {
			settings = listener.settingsManager.findSettings(listener.user.getId(), 
					ImHelper.parseSessionId(listener.targetId));
		} else {
			settings = listener.settingsManager.findGroupSettings(listener.user.getId(), listener.targetId);
		}
		//只有已保存且值为1时开启
		boolean enabled = settings != null && settings.getNotifyType() == 1;

		//返回主线程
		Message msg = new Message();
		msg.what = 0;
		// The boolean is autoboxed into msg.obj. With no stored row it is false, so the button
		// starts unchecked.
		msg.obj = enabled;
		listener.handler.sendMessage(msg);
	}
}
