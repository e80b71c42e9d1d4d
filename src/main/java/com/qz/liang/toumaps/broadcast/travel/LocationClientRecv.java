/*
 * Routes location broadcasts to a listener. onReceive reads the actionType extra. For LOCATION,
 * dispatchLocation checks that planId, lat, lng and isHelp are all present before calling
 * onLocation. Any other actionType value is ignored.
 */
package com.qz.liang.toumaps.broadcast.travel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 创建一个广播接收者
 */
public class LocationClientRecv extends BroadcastReceiver {
    /**
     * The actionType value that selects dispatchLocation; senders must put it as an int.
     */
    public static final int LOCATION = 10;
    private LocationClientListener listener = null;

    private void dispatchLocation(Bundle b) {
        String[] needKeys = new String[]{"planId", "lat", "lng", "isHelp"};
        if (hasKeys(b, needKeys) == false) return;
        if (listener == null) return;
        listener.onLocation(b.getInt("planId"),
                b.getDouble("lat"), b.getDouble("lng"), b.getBoolean("isHelp"));
    }

    private boolean hasKeys(Bundle b, String[] keys) {
        if (b == null) return false;
        // A null key list counts as satisfied, and an empty array also returns true because the
        // loop never runs.
        if (keys == null) return true;
        for (int i = 0; i < keys.length; i++) {
            if (b.containsKey(keys[i]) == false) return false;
        }
        return true;
    }

    public void setListener(LocationClientListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle b = intent.getExtras();
        if (b == null) return;
        if (b.containsKey("actionType") == false) return;
        switch (b.getInt("actionType")) {
            case LOCATION:
                dispatchLocation(b);
                break;
        }
    }
}
