/*
 * Loads the members of an IM group for a callback. The member query's listener turns members into
 * user ids and fetches their contacts on a worker thread, and MemberLoadHandler then delivers the
 * list with the owner's uid.
 */
package com.qz.liang.toumaps.business.message;

import android.content.Context;
import android.os.Handler;

import com.qz.liang.toumaps.util.im.ImHelper;

public class GroupMemberLoader {

    Context context = null;
    MemberLoadedCallback callback = null;
    boolean loading = false;
    Handler handler = null;
    private ImHelper imHelper = new ImHelper();
    /**
     * Set by MemberQueryListener to the member with role 1; keeps an earlier load's value when no
     * member has that role.
     */
    int ownerUid = 0;

    public GroupMemberLoader(Context context) {
        this.context = context;
        this.handler = new MemberLoadHandler(this);
    }

    public void setCallback(MemberLoadedCallback callback) {
        this.callback = callback;
    }

    /*
     * 根据群号(im)加载群成员
     * */
    public void loadMembers(String group) {
        // A call made while loading, or before setCallback, is ignored without notice.
        if (loading || this.callback == null)
            return;
        loading = true;
        imHelper.queryGroupMembers(group, new MemberQueryListener(this));
    }

}
