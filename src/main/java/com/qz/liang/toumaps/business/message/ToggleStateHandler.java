/*
 * Runs on the thread that built NotifyToggleListener and applies the queried state to the toggle
 * button; msg.obj must be a Boolean.
 */
package com.qz.liang.toumaps.business.message;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * 通知开关状态显示
 */
class ToggleStateHandler extends Handler {
	final NotifyToggleListener listener;
	ToggleStateHandler(NotifyToggleListener listener){
		this.listener = listener;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Log.i("chatlog", "初始化消息通知：" + msg.obj);
		listener.toggleButton.setChecked((Boolean) msg.obj);
	}
}
