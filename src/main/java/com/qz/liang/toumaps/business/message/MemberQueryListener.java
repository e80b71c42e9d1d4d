/*
 * Handles the group-member query for GroupMemberLoader. A failed status or a null list reports an
 * empty list with owner 0 at once. Otherwise each member's account is parsed into an integer uid,
 * the member with role 1 is recorded as owner, and a MemberQueryThread fetches contacts for all
 * uids.
 */
package com.qz.liang.toumaps.business.message;

import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.im.ECGroupMember;

import com.qz.liang.toumaps.util.im.ImHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class MemberQueryListener implements ECGroupManager.OnQueryGroupMembersListener {
        final GroupMemberLoader owner;

        MemberQueryListener(GroupMemberLoader loader) {
            owner = loader;
        }

        public void onComplete(ECError error) {
        }

        public void onQueryGroupMembersComplete(ECError error, List members) {
            // Clearing loading here matters because MemberLoadHandler, which normally clears it,
            // never runs on this path.
            if ((error.errorCode != 200) || (members == null)) {
                owner.loading = false;
                owner.callback.onMembersLoaded(new ArrayList(), 0);
                return;
            }
            ArrayList uids = new ArrayList();
            Iterator iterator = members.iterator();
            while (iterator.hasNext()) {
                ECGroupMember member = (ECGroupMember) iterator.next();
                if (member.getRole() == 1)
                    owner.ownerUid = ImHelper.parseSessionId(member.getVoipAccount());
                // Every member, owner included, goes into the list; accounts parsing to 12 and 34
                // give [12, 34].
                uids.add(Integer.valueOf(ImHelper.parseSessionId(member.getVoipAccount())));
            }
            new MemberQueryThread(owner, uids).start();
        }

    }
