/*
 * Delivers a worker's completion on the thread the Handler is bound to, calling onComplete with
 * the worker's dao and param.
 */
package com.qz.liang.toumaps.util.database;

import android.os.Handler;
import android.os.Message;

/**
 * DB任务处理handler.
 */
class DbTaskHandler extends Handler{
	final DbWorkerThread task;
	
	DbTaskHandler(DbWorkerThread t) {
		super();
		task = t;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (task.listener != null) {
			task.listener.onComplete(task.dao, task.param);
		}
	};
}
