/*
 * Calls the timer's listener, if one is set, for each posted message on the creating thread. It
 * does not check running, so queued messages still fire after stopTimer.
 */
package com.qz.liang.toumaps.util.timer;

import android.os.Handler;
import android.os.Message;

class PeriodicTimerHandler extends Handler {

    final PeriodicTimer owner;

    PeriodicTimerHandler(PeriodicTimer owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (this.owner.listener != null) {
            this.owner.listener.onTimeout(this.owner);
        }

    }

}
