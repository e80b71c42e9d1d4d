/*
 * The file-upload HttpTask constructor creates this Handler, which passes each posted message to
 * the task's handleResult.
 */
package com.qz.liang.toumaps.util.http;

import android.os.Handler;
import android.os.Message;

class HttpTaskListHandler extends Handler {

    final HttpTask task;

    HttpTaskListHandler(HttpTask task) {
        this.task = task;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        task.handleResult(msg);
    }

}
