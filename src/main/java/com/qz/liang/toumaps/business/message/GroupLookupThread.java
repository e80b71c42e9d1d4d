/*
 * Resolves the owner of one public group found by PublicGroupSearcher into a GroupInfo. On a
 * worker thread it parses the group's owner session id into a numeric id and runs a FriendInfoTask
 * for it with the stored account key. It then hands the result to the searcher's handler, which
 * clears the searching flag and reports the group.
 */
package com.qz.liang.toumaps.business.message;

import android.os.Message;

import com.yuntongxun.ecsdk.im.ECGroup;

import com.qz.liang.toumaps.entity.contact.ContactItem;
import com.qz.liang.toumaps.entity.im.GroupInfo;
import com.qz.liang.toumaps.util.im.ImHelper;
import com.qz.liang.toumaps.util.task.remote.friend.FriendInfoTask;

import java.util.ArrayList;
import java.util.List;

class GroupLookupThread extends Thread {
        final PublicGroupSearcher owner;
        private ECGroup group = null;

        public GroupLookupThread(PublicGroupSearcher searcher, ECGroup group) {
            owner = searcher;
            this.group = group;
        }

        public void run() {
            super.run();
            ArrayList ownerIds = new ArrayList();
            ownerIds.add(ImHelper.parseSessionId(group.getOwner()));
            FriendInfoTask task = new FriendInfoTask(owner.imGroupStore.getAccount().getKey(), ownerIds);
            task.execute();
            List contacts = (List) task.getData();
            Message message = new Message();
            // This path calls handleMessage directly instead of sending the message, so the
            // handler's code runs on this thread with a null group.
            if (contacts.size() < 1) {
                message.obj = null;
                owner.handler.handleMessage(message);
                return;
            }
            // Only the first contact returned is used for the owner's nickname and head image.
            ContactItem contact = (ContactItem) contacts.get(0);
            message.obj = new GroupInfo(group.getGroupId(), group.getName(), contact.getId(), contact.getNickName(), contact.getHeadImg());
            owner.handler.sendMessage(message);
        }
    }
