/*
 * Runs a CacheTask's blocking load on a new thread, then posts an empty message so that
 * CacheHandler calls the callback on the thread that built the loader.
 */
package com.qz.liang.toumaps.util.cache;

import android.annotation.SuppressLint;
import android.os.Handler;

public class CacheLoader extends Thread {

	CacheTask task = null;
	CacheCallback callback = null;
	private Handler handler = null;

	@SuppressLint("HandlerLeak")
	public CacheLoader(CacheTask task) {
		super();
		this.task = task;
		// Handler() binds to the constructing thread's looper, so build the loader on a looper
		// thread such as the main thread.
		handler = new CacheHandler(this);
	}

	public static void startLoad(CacheTask task, CacheCallback callback) {
		CacheLoader loader = new CacheLoader(task);
		loader.setCallback(callback);
		loader.start();
	}

	public void setCallback(CacheCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		super.run();
		if (task != null) {
			task.load();
		}
		// This message is sent even when task is null, so the callback still fires.
		handler.sendEmptyMessage(0);
	}
}
