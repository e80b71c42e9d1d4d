/*
 * Starts a new TaskThread for each execute call. All tasks share one handler and whichever
 * callback was set last, so set the callback before results arrive.
 */
package com.qz.liang.toumaps.util.task;

import android.annotation.SuppressLint;
import android.os.Handler;

@SuppressLint("HandlerLeak")
public class TaskRunner {
	TaskCallback callback = null;
	Handler handler = null;
	
	public TaskRunner() {
		super();
		handler = new TaskHandler(this);
	}
	
	public void setCallback(TaskCallback callback) {
		this.callback = callback;
	}
	
	public synchronized void execute(NetTask task) {
		new TaskThread(this, task).start();
	}
}
