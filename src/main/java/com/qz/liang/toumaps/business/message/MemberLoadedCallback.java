/*
 * Receives the loaded group members and the owner's uid, 0 when the query fails.
 */
package com.qz.liang.toumaps.business.message;

import java.util.List;

public interface MemberLoadedCallback {
    /*群成员加载完毕的回调*/
    void onMembersLoaded(List members, int ownerId);
}
