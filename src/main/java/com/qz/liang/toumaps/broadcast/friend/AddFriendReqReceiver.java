package com.qz.liang.toumaps.broadcast.friend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qz.liang.toumaps.entity.contact.ContactItem;

/**
 * Relays an incoming friend request to one listener. The action is this class's name. The
 * request travels as its id, nick name, verification text (remarkName), head image and state
 * (type).
 */
public class AddFriendReqReceiver extends BroadcastReceiver {
    private AddFriendListener listener;

    public static void sendAddFriendRequest(Context context, ContactItem item) {
        Intent intent = new Intent(AddFriendReqReceiver.class.getName());
        intent.putExtra("id", item.getId());
        intent.putExtra("nickName", item.getNickName());
        intent.putExtra("remarkName", item.getRemarkName());
        intent.putExtra("headImg", item.getHeadImg());
        intent.putExtra("type", item.getType());
        context.sendBroadcast(intent);
    }

    public void setListener(AddFriendListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) return;
        if (!bundle.containsKey("id")) return;
        if (listener == null) return;
        listener.onAddFriendRequest(new ContactItem(bundle.getInt("id"), 0,
                bundle.getString("nickName"), bundle.getString("remarkName"), "",
                bundle.getString("headImg"), bundle.getInt("type")));
    }
}
