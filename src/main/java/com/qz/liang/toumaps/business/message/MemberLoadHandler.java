/*
 * Delivers a finished member lookup on the handler's looper. It clears loading so another load can
 * start, then passes message.obj as the member list with the recorded owner uid.
 */
package com.qz.liang.toumaps.business.message;

import android.os.Handler;
import android.os.Message;

import java.util.List;

class MemberLoadHandler extends Handler {
        final GroupMemberLoader owner;

        MemberLoadHandler(GroupMemberLoader loader) {
            owner = loader;
        }

        public void handleMessage(Message message) {
            super.handleMessage(message);
            owner.loading = false;
            owner.callback.onMembersLoaded((List) message.obj, owner.ownerUid);
        }
    }
