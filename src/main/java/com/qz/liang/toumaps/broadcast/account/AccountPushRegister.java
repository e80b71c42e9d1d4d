package com.qz.liang.toumaps.broadcast.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Announces that the push channel is bound (the channel id is in AppState). The action is this
 * class's name; no endpoint takes the channel id, so there is nothing to do on receipt.
 */
public class AccountPushRegister extends BroadcastReceiver {

    public static void sendRegisterBroadcast(Context context) {
        Intent intent = new Intent("com.qz.liang.toumaps.broadcast.account.AccountPushRegister");
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
