/*
 * Hands a loaded conversation list to the loader's callback; it clears loading first, so the
 * callback can start another load.
 */
package com.qz.liang.toumaps.business.message;

import android.os.Handler;
import android.os.Message;

import java.util.List;

/**
 * 消息列表返回处理器
 */
class ConversationHandler extends Handler {
	final ConversationLoader loader;
	ConversationHandler(ConversationLoader loader){
		this.loader = loader;
	}
	
	@Override
	public void handleMessage(Message msg){
		super.handleMessage(msg);
		loader.loading = false;
		loader.callback.onConversationsLoaded((List) msg.obj);
	}
}
