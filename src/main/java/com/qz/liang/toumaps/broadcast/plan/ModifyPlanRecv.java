/*
 * Announces a modified plan by broadcast. sendModifyPlan packs the id, owner id and name under
 * this class's qualified action. onReceive forwards them to onModifyPlan once every key is present
 * and a listener is set.
 */
package com.qz.liang.toumaps.broadcast.plan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ModifyPlanRecv extends BroadcastReceiver {
    private ModifyPlanListener listener;

    public static void sendModifyPlan(Context context, int planId,
                                      int ownerId, String planName) {
        Intent intent = new Intent("com.qz.liang.toumaps.broadcast.plan.ModifyPlanRecv");
        intent.putExtra("planId", planId);
        // The owner id travels under authorId, matching what onReceive reads back.
        intent.putExtra("authorId", ownerId);
        intent.putExtra("title", planName);
        context.sendBroadcast(intent);
    }

    public void setListener(ModifyPlanListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) return;
        if (!bundle.containsKey("planId")) return;
        if (!bundle.containsKey("authorId")) return;
        if (!bundle.containsKey("authorId")) return;
        if (!bundle.containsKey("title")) return;
        // With no listener set, the receiver still gets the broadcast but does nothing with it.
        if (listener == null) return;
        listener.onModifyPlan(bundle.getInt("planId"),
                bundle.getInt("authorId"), bundle.getString("title"));
    }
}
