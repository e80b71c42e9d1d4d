/*
 * Relays a plan id through a broadcast. sendDeletePlanMem puts it under planId, with this class's
 * qualified name as the action, and onReceive hands it to the listener set by setListener.
 */
package com.qz.liang.toumaps.broadcast.plan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class DeletePlanMemRecv extends BroadcastReceiver {
    private DeletePlanMemListener listener;

    public static void sendDeletePlanMem(Context context, int planId) {
        Intent intent = new Intent("com.qz.liang.toumaps.broadcast.plan.DeletePlanMemRecv");
        intent.putExtra("planId", planId);
        context.sendBroadcast(intent);
    }

    public void setListener(DeletePlanMemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) return;
        // Without this check, getInt would yield 0 and report a plan id that was never sent.
        if (!bundle.containsKey("planId")) return;
        if (listener == null) return;
        listener.onDeletePlanMem(bundle.getInt("planId"));
    }
}
