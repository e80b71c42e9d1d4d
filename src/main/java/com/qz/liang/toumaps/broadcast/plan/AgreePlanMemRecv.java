/*
 * Sends an agreed-member event as a broadcast and delivers it back. sendAgreePlanMem packs the six
 * values into an Intent whose action is this class's qualified name. onReceive unpacks them and
 * passes them to the single listener set through setListener. Until a listener is set, events are
 * dropped.
 */
package com.qz.liang.toumaps.broadcast.plan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class AgreePlanMemRecv extends BroadcastReceiver {
    private AgreePlanMemListener listener;

    public static void sendAgreePlanMem(Context context, int planId, int ownerId,
                                        int memId, String userNickName, String pictureUrl, String planTitle) {
        // These extra keys must match the keys onReceive checks: ownerId travels as authorId,
        // memId as userId and pictureUrl as userHeadImg.
        Intent intent = new Intent("com.qz.liang.toumaps.broadcast.plan.AgreePlanMemRecv");
        intent.putExtra("planId", planId);
        intent.putExtra("authorId", ownerId);
        intent.putExtra("userId", memId);
        intent.putExtra("userNickName", userNickName);
        intent.putExtra("userHeadImg", pictureUrl);
        intent.putExtra("title", planTitle);
        context.sendBroadcast(intent);
    }

    public void setListener(AgreePlanMemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Any missing key, or a null listener, ends the call silently, so an incomplete intent
        // reaches no callback.
        if (bundle == null) return;
        if (!bundle.containsKey("planId")) return;
        if (!bundle.containsKey("authorId")) return;
        if (!bundle.containsKey("authorId")) return;
        if (!bundle.containsKey("userId")) return;
        if (!bundle.containsKey("userNickName")) return;
        if (!bundle.containsKey("userHeadImg")) return;
        if (!bundle.containsKey("title")) return;
        if (listener == null) return;
        listener.onAgreePlanMem(bundle.getInt("planId"),
                bundle.getInt("authorId"), bundle.getInt("userId"),
                bundle.getString("userNickName"), bundle.getString("userHeadImg"),
                bundle.getString("title"));
    }
}
