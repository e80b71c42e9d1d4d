/*
 * Receives a finished NetTask on the thread that owns the runner's handler.
 */
package com.qz.liang.toumaps.util.task;

public interface TaskCallback {

	void onResult(boolean hasResponse, NetTask task);
}
