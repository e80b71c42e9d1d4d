/*
 * Dispatches two kinds of broadcast by the int actionType extra. HELP_POSITION passes planId and
 * isHelp to onHelpChanged, and MAP_LOCATION passes isMapLocation to onMapLocationChanged. Each
 * dispatch method returns early if its keys or the listener are missing.
 */
package com.qz.liang.toumaps.broadcast.travel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 创建一个广播接收者
 */
public class LocationManageRecv extends BroadcastReceiver {
    /**
     * This is the same number as LocationClientRecv.LOCATION; each receiver reads actionType on
     * its own terms.
     */
    public static final int HELP_POSITION = 10;
    public static final int MAP_LOCATION = 11;
    private LocationManageListener listener = null;

    private void dispatchHelp(Bundle b) {
        if (b.containsKey("planId") == false) return;
        if (b.containsKey("isHelp") == false) return;
        if (listener == null) return;
        listener.onHelpChanged(b.getInt("planId"), b.getBoolean("isHelp"));
    }

    private void dispatchMapLocation(Bundle b) {
        if (b.containsKey("isMapLocation") == false) return;
        if (listener == null) return;
        listener.onMapLocationChanged(b.getBoolean("isMapLocation"));
    }

    public void setListener(LocationManageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle b = intent.getExtras();
        if (b == null) return;
        if (b.containsKey("actionType") == false) return;
        // An unknown actionType matches neither case and is ignored.
        switch (b.getInt("actionType")) {
            case HELP_POSITION:
                dispatchHelp(b);
                break;
            case MAP_LOCATION:
                dispatchMapLocation(b);
                break;
        }
    }
}
