/*
 * Turns a list of owned IM groups into GroupInfo entries on a worker thread. It collects the
 * distinct owner ids and fetches their contact details in one FriendInfoTask. Each group is then
 * matched to its owner's contact, and the resulting list is saved as the cached chat groups and
 * sent to OwnGroupsLoader's handler.
 */
package com.qz.liang.toumaps.business.message;

import android.os.Message;

import com.yuntongxun.ecsdk.im.ECGroup;

import com.qz.liang.toumaps.entity.contact.ContactItem;
import com.qz.liang.toumaps.entity.im.GroupInfo;
import com.qz.liang.toumaps.util.im.ImHelper;
import com.qz.liang.toumaps.util.task.remote.friend.FriendInfoTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class OwnGroupsThread extends Thread {
        final OwnGroupsLoader owner;
        /**
         * The constructor copies the given groups into this list, so later changes to the caller's
         * list do not affect the run.
         */
        private List groups = new ArrayList();

        public OwnGroupsThread(OwnGroupsLoader loader, List groups) {
            owner = loader;
            this.groups.addAll(groups);
        }

        public void run() {
            super.run();
            // first holds the distinct owner ids, later the resulting group infos
            List items = new ArrayList();
            Iterator groupIterator = groups.iterator();
            while (groupIterator.hasNext()) {
                ECGroup group = (ECGroup) groupIterator.next();
                int ownerId = ImHelper.parseSessionId(group.getOwner());
                // The contains check keeps ids distinct: groups owned by 5, 5 and 8 ask for [5, 8]
                // only.
                if (!items.contains(Integer.valueOf(ownerId)))
                    items.add(Integer.valueOf(ownerId));
            }
            FriendInfoTask task = new FriendInfoTask(owner.imGroupStore.getAccount().getKey(), items);
            task.execute();
            List contacts = (List) task.getData();
            items = new ArrayList();
            Iterator resultIterator = groups.iterator();
            while (resultIterator.hasNext()) {
                ECGroup group = (ECGroup) resultIterator.next();
                int ownerId = ImHelper.parseSessionId(group.getOwner());
                ContactItem found = null;
                Iterator contactIterator = contacts.iterator();
                while (contactIterator.hasNext()) {
                    ContactItem contact = (ContactItem) contactIterator.next();
                    // Linear search for each group; the first contact whose id equals the owner id
                    // is used.
                    if (contact.getId() != ownerId)
                        continue;
                    found = contact;
                    break;
                }
                // A group whose owner has no matching contact is left out of the result and the
                // cache, so the result can be shorter than the group list.
                if (found != null)
                    items.add(new GroupInfo(group.getGroupId(), group.getName(), ownerId, found.getNickName(), found.getHeadImg()));
            }
            // Once saved, a non-empty list is what the next loadOwnGroups returns from the cache;
            // an empty one sends the next load back to the IM service.
            owner.imGroupStore.saveChatGroups(items);
            Message message = new Message();
            message.obj = items;
            owner.handler.sendMessage(message);
        }
    }
