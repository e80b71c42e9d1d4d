package com.qz.liang.toumaps.broadcast.friend;

import com.qz.liang.toumaps.entity.contact.ContactItem;

/**
 * Receives a friend request pushed while the screen is open.
 */
public interface AddFriendListener {
    void onAddFriendRequest(ContactItem item);
}
