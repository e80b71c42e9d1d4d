/*
 * Forwards each message from a finished HttpTask to the task's handleResult, on the thread that
 * owns this Handler.
 */
package com.qz.liang.toumaps.util.http;

import android.os.Handler;
import android.os.Message;

class HttpTaskHandler extends Handler {

    final HttpTask task;

    HttpTaskHandler(HttpTask task) {
        this.task = task;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        task.handleResult(msg);
    }

}
