/*
 * Passes a loaded history list to the loader's callback, then clears loading, so a load requested
 * inside that callback is ignored.
 */
package com.qz.liang.toumaps.business.message;

import android.os.Handler;
import android.os.Message;

import java.util.List;

/**
 * 返回处理器
 */
class ChatHandler extends Handler {
	final ChatHistoryLoader loader;
	ChatHandler(ChatHistoryLoader loader){
		this.loader = loader;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		loader.callback.onMessagesLoaded((List) msg.obj);
		loader.loading = false;
	}
}
