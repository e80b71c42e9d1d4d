package com.qz.liang.toumaps.util.timer;

import android.os.Handler;
import android.os.Message;

class CountdownHandler extends Handler {

    final CountdownTimer owner;

    CountdownHandler(CountdownTimer owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Reads remaining when the message is handled. By then the timer thread may already have
        // lowered it. A tick still queued when stopTimer ran is dropped.
        if (this.owner.listener != null && this.owner.running) {
            this.owner.listener.onTick(this.owner, this.owner.startValue,
                    this.owner.remaining);
        }
    }

}
