/*
 * Broadcasts that a plan gained a member. sendPlanAddMem stores planId and ownerId under this
 * class's qualified action, and onReceive passes both values to the registered listener.
 */
package com.qz.liang.toumaps.broadcast.plan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PlanAddMemRecv extends BroadcastReceiver {
    private PlanAddMemListener listener;

    public static void sendPlanAddMem(Context context, int planId, int ownerId) {
        Intent intent = new Intent("com.qz.liang.toumaps.broadcast.plan.PlanAddMemRecv");
        intent.putExtra("planId", planId);
        // Unlike the other plan receivers, the owner id here uses the key ownerId rather than
        // authorId, and onReceive checks for ownerId to match.
        intent.putExtra("ownerId", ownerId);
        context.sendBroadcast(intent);
    }

    public void setListener(PlanAddMemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) return;
        if (!bundle.containsKey("planId")) return;
        if (!bundle.containsKey("ownerId")) return;
        if (listener == null) return;
        listener.onPlanAddMem(bundle.getInt("planId"),
                bundle.getInt("ownerId"));
    }
}
