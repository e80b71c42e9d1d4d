/*
 * Runs one NetTask's execute on its own thread, then posts the task as the message object to the
 * runner's handler for delivery.
 */
package com.qz.liang.toumaps.util.task;

import android.os.Message;

class TaskThread extends Thread {
	final TaskRunner runner;
	
	private NetTask task = null;
	
	public TaskThread(TaskRunner runner, NetTask task) {
		super();
		this.runner = runner;
		this.task = task;
	}
	
	@Override
	public void run() {
		super.run();
		task.execute();
		Message msg = new Message();
		msg.what = 0;
		msg.obj = this.task;
		runner.handler.sendMessage(msg);
	}
}
