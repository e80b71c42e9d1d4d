/*
 * Listener for group invitations that keeps its GroupMemberManager but leaves both the completion
 * and invite results unhandled.
 */
package com.qz.liang.toumaps.business.message;

import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;

class InviteGroupListener implements ECGroupManager.OnInviteJoinGroupListener {
    final GroupMemberManager creator;

    InviteGroupListener(GroupMemberManager owner) {
        this.creator = owner;
    }

    public void onComplete(ECError error) {
    }

    public void onInviteJoinGroupComplete(ECError error, String groupId, String[] members) {
    }

}
