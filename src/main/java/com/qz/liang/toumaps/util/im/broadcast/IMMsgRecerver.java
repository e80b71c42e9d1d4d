package com.qz.liang.toumaps.util.im.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qz.liang.toumaps.entity.im.msg.TxtMsg;

/**
 * Relays a saved incoming message to one listener. Registered at run time only; the action is
 * this class's name.
 */
public class IMMsgRecerver extends BroadcastReceiver {
	private MessageListener listener = null;

	/**
	 * 向界面广播新消息
	 * @param context 上下文对象
	 * @param msg 新消息
	 */
	public static void sendMessage(Context context, TxtMsg msg) {
		Intent intent = new Intent("com.qz.liang.toumaps.util.im.broadcast.IMMsgRecerver");
		intent.putExtra("msg", msg);
		context.sendBroadcast(intent);
	}

	public void setListener(MessageListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		TxtMsg msg = intent.getParcelableExtra("msg");
		if (msg == null || listener == null) {
			return;
		}
		listener.onMessage(msg);
	}
}
