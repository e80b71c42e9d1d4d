/*
 * Hands the NetTask carried in each message to the runner's callback. hasResponse is true whenever
 * execute has run, since NetTask never leaves response null.
 */
package com.qz.liang.toumaps.util.task;

import android.os.Handler;
import android.os.Message;

class TaskHandler extends Handler {
	final TaskRunner runner;
	
	TaskHandler(TaskRunner runner) {
		super();
		this.runner = runner;
	}
	
	@Override
	public synchronized void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (runner.callback != null) {
			NetTask task = (NetTask)msg.obj;
			runner.callback.onResult(task.getResponse() != null, task);
		}
	}
}
