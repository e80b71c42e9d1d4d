/*
 * Sends and receives a member-exit event as a broadcast. sendExitPlanMem writes five extras under
 * an action equal to this class's qualified name. onReceive checks that every key is present
 * before calling onExitPlanMem on the current listener. Only one listener is held at a time:
 * setListener replaces it, and passing null makes onReceive drop events.
 */
package com.qz.liang.toumaps.broadcast.plan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ExitPlanMemRecv extends BroadcastReceiver {
    private ExitPlanMemListener listener;

    public static void sendExitPlanMem(Context context, int planId, int ownerId,
                                       int memId, String userNickName, String planTitle) {
        Intent intent = new Intent("com.qz.liang.toumaps.broadcast.plan.ExitPlanMemRecv");
        intent.putExtra("planId", planId);
        // ownerId goes under authorId and memId under userId. onReceive reads them back by these
        // keys, so renaming a key on one side stops delivery.
        intent.putExtra("authorId", ownerId);
        intent.putExtra("userId", memId);
        intent.putExtra("userNickName", userNickName);
        intent.putExtra("title", planTitle);
        context.sendBroadcast(intent);
    }

    public void setListener(ExitPlanMemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) return;
        if (!bundle.containsKey("planId")) return;
        if (!bundle.containsKey("authorId")) return;
        if (!bundle.containsKey("authorId")) return;
        if (!bundle.containsKey("userId")) return;
        if (!bundle.containsKey("userNickName")) return;
        if (!bundle.containsKey("title")) return;
        if (listener == null) return;
        listener.onExitPlanMem(bundle.getInt("planId"),
                bundle.getInt("authorId"), bundle.getInt("userId"),
                bundle.getString("userNickName"), bundle.getString("title"));
    }
}
