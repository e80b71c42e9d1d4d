/*
 * Stand-in for the Yuntongxun IM SDK (ECSDK) class com.yuntongxun.ecsdk.ECDevice, written from
 * this app's calls. The IM runs in this process and keeps everything in memory: the signed-in
 * account ("self"), the receive listener and, per account, the messages not yet handed over.
 * A message for self goes to the receive listener later on the main thread; a message for any
 * other account waits until that account signs in. Signing out stops delivery; what arrives in the
 * meantime waits.
 */
package com.yuntongxun.ecsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ECDevice {

	public interface OnChatReceiveListener {
		void OnReceivedMessage(ECMessage msg);
	}

	private static final ECGroupManager groupManager = new ECGroupManager();
	private static final ECChatManager chatManager = new ECChatManager();
	private static final Map<String, List<ECMessage>> pending = new HashMap<String, List<ECMessage>>();
	private static OnChatReceiveListener receiveListener = null;
	private static String self = null;

	/**
	 * The in-process IM needs no set-up; kept for the start-up code that calls it.
	 */
	public static void initial(Context context) {
	}

	public static synchronized void setOnChatReceiveListener(OnChatReceiveListener listener) {
		receiveListener = listener;
	}

	/**
	 * Signs in as the account and hands over what waits for it. Signing in again as the same
	 * account changes nothing.
	 */
	public static synchronized void login(String account) {
		self = account;
		List<ECMessage> waiting = pending.remove(account);
		if (waiting != null) {
			for (ECMessage msg : waiting) {
				post(new Delivery(account, msg));
			}
		}
	}

	public static synchronized void logout() {
		self = null;
	}

	public static ECGroupManager getECGroupManager() {
		return groupManager;
	}

	public static ECChatManager getECChatManager() {
		return chatManager;
	}

	static synchronized String getSelf() {
		return self;
	}

	/**
	 * Hands a received message to the account: at once (posted) when it is signed in, else later.
	 */
	static synchronized void deliver(String account, ECMessage msg) {
		if (account.equals(self)) {
			post(new Delivery(account, msg));
		} else {
			keep(account, msg);
		}
	}

	private static void keep(String account, ECMessage msg) {
		List<ECMessage> waiting = pending.get(account);
		if (waiting == null) {
			waiting = new ArrayList<ECMessage>();
			pending.put(account, waiting);
		}
		waiting.add(msg);
	}

	static void post(Runnable task) {
		new Handler(Looper.getMainLooper()).post(task);
	}

	/**
	 * Runs on the main thread. If the account signed out (or no listener is set) in the meantime,
	 * the message waits for its next sign-in.
	 */
	private static class Delivery implements Runnable {
		private final String account;
		private final ECMessage msg;

		Delivery(String account, ECMessage msg) {
			this.account = account;
			this.msg = msg;
		}

		@Override
		public void run() {
			OnChatReceiveListener listener;
			synchronized (ECDevice.class) {
				if (!account.equals(self) || receiveListener == null) {
					keep(account, msg);
					return;
				}
				listener = receiveListener;
			}
			listener.OnReceivedMessage(msg);
		}
	}
}
