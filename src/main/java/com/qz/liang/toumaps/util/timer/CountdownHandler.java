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
        // arg1 carries the remaining value of the tick that was sent. A tick still queued when
        // stopTimer ran is dropped.
        if (this.owner.listener != null && this.owner.running) {
            this.owner.listener.onTick(this.owner, this.owner.startValue,
                    msg.arg1);
        }
    }

}
