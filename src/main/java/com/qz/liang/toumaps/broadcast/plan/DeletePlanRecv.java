/*
 * Broadcasts a plan deletion and relays it back. sendDeletePlan packs the plan id, owner id and
 * name. Once every key is present and a listener is set, onReceive passes them to onDeletePlan.
 */
package com.qz.liang.toumaps.broadcast.plan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class DeletePlanRecv extends BroadcastReceiver {
    private DeletePlanListener listener;

    public static void sendDeletePlan(Context context, int planId, int ownerId,
                                      String planName) {
        Intent intent = new Intent("com.qz.liang.toumaps.broadcast.plan.DeletePlanRecv");
        intent.putExtra("planId", planId);
        // The owner id is stored under authorId, the key onReceive reads it back from.
        intent.putExtra("authorId", ownerId);
        intent.putExtra("title", planName);
        context.sendBroadcast(intent);
    }

    public void setListener(DeletePlanListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) return;
        if (!bundle.containsKey("planId")) return;
        if (!bundle.containsKey("authorId")) return;
        if (!bundle.containsKey("authorId")) return;
        // Only the key's presence is checked, so a title extra holding null reaches the listener
        // as null.
        if (!bundle.containsKey("title")) return;
        if (listener == null) return;
        listener.onDeletePlan(bundle.getInt("planId"),
                bundle.getInt("authorId"), bundle.getString("title"));
    }
}
