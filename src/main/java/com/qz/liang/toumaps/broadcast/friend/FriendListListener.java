package com.qz.liang.toumaps.broadcast.friend;

/**
 * needQueryServer true: reload the list from the server; false: drop friendId from the list.
 */
public interface FriendListListener {
    void onFriendListChanged(boolean needQueryServer, int friendId);
}
