/*
 * Delivers the loader's spotItems to its listener, tagged with the loader's current requestType,
 * whatever the message holds.
 */
package com.qz.liang.toumaps.business.scenic;

import android.os.Handler;
import android.os.Message;

/**
 * 把整理好的景点列表回调给监听器
 */
class ScenicHandler extends Handler {

    final ScenicListLoader owner;

    ScenicHandler(ScenicListLoader loader) {
        super();
        this.owner = loader;
    }

    @Override
    public void handleMessage(Message msg) {
        owner.notifyListener((Integer) owner.requestType, owner.spotItems);
    }

}
