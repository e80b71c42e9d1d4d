/*
 * Carries a friend-list change as a broadcast. sendFriendListChange packs the two values into an
 * intent whose action is this class's name, and onReceive unpacks them for the single listener set
 * through setListener.
 */
package com.qz.liang.toumaps.broadcast.friend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Relays a friend-list change to one listener. The action is this class's name, which the
 * screens use in their IntentFilter.
 */
public class FriendListChangeReceiver extends BroadcastReceiver {
    private FriendListListener listener;

    /**
     * friendId is put in even when needQueryServer is true, because onReceive drops an intent that
     * lacks either key.
     */
    public static void sendFriendListChange(Context context, boolean needQueryServer, int friendId) {
        Intent intent = new Intent(FriendListChangeReceiver.class.getName());
        intent.putExtra("needQueryServer", needQueryServer);
        intent.putExtra("friendId", friendId);
        context.sendBroadcast(intent);
    }

    public void setListener(FriendListListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) return;
        // Both keys are required, so an intent on the same action without them is ignored.
        if (!bundle.containsKey("needQueryServer")) return;
        if (!bundle.containsKey("friendId")) return;
        // With no listener set, the change is dropped without notice, so setListener should be
        // called before the receiver is registered.
        if (listener == null) return;
        listener.onFriendListChanged(bundle.getBoolean("needQueryServer"),
                bundle.getInt("friendId"));
    }
}
