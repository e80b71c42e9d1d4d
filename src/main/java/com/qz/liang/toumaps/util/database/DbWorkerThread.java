/*
 * Runs a database task off the calling thread. run calls the listener's onExecute, then messages a
 * handler built in the constructor, so onComplete runs on the constructing thread. Set the
 * listener before start; without one, neither callback fires.
 */
package com.qz.liang.toumaps.util.database;

import android.annotation.SuppressLint;
import android.os.Handler;

/**
 * DB工作线程.<br>
 */
public class DbWorkerThread extends Thread{
	BaseDao dao = null;
	Object param = null;
	DbTaskCallback listener = null;
	private Handler handler = null;
	
	@SuppressLint("HandlerLeak")
	public DbWorkerThread(BaseDao dao, Object param) {
		this.dao = dao;
		this.param = param;
		handler = new DbTaskHandler(DbWorkerThread.this);
	}
	
	/**
	 * 设置监听器.
	 * @param listener 任务回调
	 */
	public void setListener(DbTaskCallback listener) {
		this.listener = listener;
	}
	
	@Override
	public void run() {
		super.run();
		
		if (listener != null) {
			listener.onExecute(dao, param);
			handler.sendEmptyMessage(0);
		}
	}
}
