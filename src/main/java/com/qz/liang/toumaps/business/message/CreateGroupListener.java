/*
 * Receives the outcome of a group-creation request. On status 200 it asks the owning
 * GroupMemberManager to add the stored member ids to the new group and then reports the group; any
 * other status is logged and reported as failure with no group.
 */
package com.qz.liang.toumaps.business.message;

import android.util.Log;

import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.im.ECGroup;

class CreateGroupListener implements ECGroupManager.OnCreateGroupListener {
    final GroupMemberManager creator;
    private final Integer[] memberIds;

    CreateGroupListener(GroupMemberManager manager, Integer[] memberIds) {
        creator = manager;
        this.memberIds = memberIds;
    }

    public void onComplete(ECError error) {
    }

    public void onCreateGroupComplete(ECError error, ECGroup group) {
        if (error.errorCode != 200) {
            Log.i("jin", "创建群失败:" + error);
            // The listener is optional; without one the result is dropped after logging.
            if (creator.listener != null)
                creator.listener.onGroupResult(false, null);
            return;
        }
        creator.addMembers(group.getGroupId(), memberIds);
        if (creator.listener != null)
            creator.listener.onGroupResult(true, group);
    }

}
