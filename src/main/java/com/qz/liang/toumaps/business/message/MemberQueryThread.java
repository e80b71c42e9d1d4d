/*
 * Fetches contact details for a list of uids off the main thread, using the account key stored in
 * app preferences. It then sends the task's data to the loader's handler as message 0, which
 * passes it on to the member callback.
 */
package com.qz.liang.toumaps.business.message;

import android.os.Message;

import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.util.task.remote.friend.FriendInfoTask;

import java.util.List;

class MemberQueryThread extends Thread {
        final GroupMemberLoader owner;
        private List uids = null;

        public MemberQueryThread(GroupMemberLoader loader, List uids) {
            owner = loader;
            this.uids = uids;
        }

        public void run() {
            super.run();
            FriendInfoTask task = new FriendInfoTask(new AppPreferences(owner.context).getAccount().getKey(), uids);
            task.execute();
            Message message = new Message();
            message.what = 0;
            message.obj = task.getData();
            owner.handler.sendMessage(message);
        }
    }
