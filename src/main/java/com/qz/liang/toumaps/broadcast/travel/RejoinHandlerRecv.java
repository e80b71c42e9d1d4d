/*
 * Carries rejoin scheduling by broadcast. The static senders build intents with this class's
 * qualified name as the action and an int action_type. onReceive switches on that type to one of
 * three dispatch methods. Each one builds its data from the extras and calls the matching
 * RejoinListener method. onReceive returns before any dispatch when no listener is set, so the
 * dispatch methods call the listener without their own null check.
 */
package com.qz.liang.toumaps.broadcast.travel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qz.liang.toumaps.entity.travel.RejoinInfo;
import com.qz.liang.toumaps.util.IntentExtras;

public class RejoinHandlerRecv extends BroadcastReceiver {

    /**
     * Indicate rejoin action.
     */
    public static final int ACTION_REJOIN = 1;
    /**
     * Indicate remove rejoin action.
     */
    public static final int ACTION_REMOVE = 2;
    /**
     * Indicate rejoin update action. Which change the rejoin time.
     */
    public static final int ACTION_REJOIN_UPDATE = 3;
    private RejoinListener listener = null;
    /**
     * Keys needed by both dispatchRejoin and dispatchRejoinUpdate; dispatchRemove needs only
     * planId.
     */
    private String[] requiredKeys = {"planId", "time"};

    /**
     * Send remove action.
     *
     * @param context Context to send
     * @param planId  PlanId to remove
     */
    public static void sendRemoveRejoin(Context context, int planId) {
        Intent intent = new Intent("com.qz.liang.toumaps.broadcast.travel.RejoinHandlerRecv");
        // The key is action_type with an underscore, unlike the actionType key the location
        // receivers use.
        intent.putExtra("action_type", ACTION_REMOVE);
        intent.putExtra("planId", planId);
        context.sendBroadcast(intent);
    }

    /**
     * Send rejoin as update action.
     *
     * @param context Context to send
     * @param planId  PlanId to rejoin
     * @param time    Rejoin time to update
     */
    public static void sendRejoinAt(Context context, int planId, long time) {
        Intent intent = new Intent("com.qz.liang.toumaps.broadcast.travel.RejoinHandlerRecv");
        intent.putExtra("action_type", ACTION_REJOIN_UPDATE);
        intent.putExtra("planId", planId);
        // time is put as a long and read back with getLong; storing an int here would make getLong
        // return 0.
        intent.putExtra("time", time);
        context.sendBroadcast(intent);
    }

    private void dispatchRejoin(Context context, Intent intent) {
        // Returns without calling the listener unless IntentExtras.hasExtras accepts both planId
        // and time.
        if (!IntentExtras.hasExtras(intent, requiredKeys)) return;
        Bundle bundle = intent.getExtras();
        RejoinInfo info = new RejoinInfo(
                bundle.getInt("planId"),
                bundle.getLong("time")
        );
        listener.onRejoin(info);
    }

    private void dispatchRemove(Context context, Intent intent) {
        if (!IntentExtras.hasExtra(intent, "planId")) return;
        Bundle bundle = intent.getExtras();
        // Removal needs only planId; a time extra, if present, is ignored.
        listener.onRemove(bundle.getInt("planId"));
    }

    private void dispatchRejoinUpdate(Context context, Intent intent) {
        if (!IntentExtras.hasExtras(intent, requiredKeys)) return;
        Bundle bundle = intent.getExtras();
        RejoinInfo info = new RejoinInfo(
                bundle.getInt("planId"),
                bundle.getLong("time")
        );
        listener.onRejoinUpdate(info);
    }


    /**
     * Set rejoinListener, allow receiver to transfer information.
     *
     * @param listener listen to call
     */
    public void setListener(RejoinListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // This is checked first so the dispatch methods never see a null listener. Events that
        // arrive before setListener is called are lost.
        if (listener == null) return;
        if (!IntentExtras.hasExtra(intent, "action_type")) return;
        Bundle bundle = intent.getExtras();
        // An action_type outside 1 to 3 falls through the switch and is ignored.
        switch (bundle.getInt("action_type")) {
            case ACTION_REJOIN:
                dispatchRejoin(context, intent);
                break;
            case ACTION_REMOVE:
                dispatchRemove(context, intent);
                break;
            case ACTION_REJOIN_UPDATE:
                dispatchRejoinUpdate(context, intent);
                break;
        }
    }
}
