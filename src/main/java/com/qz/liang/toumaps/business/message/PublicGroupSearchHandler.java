/*
 * Finishes a remote public-group search on the handler's looper. It clears searching and reports
 * error false with message.obj as the group, so a null obj means "not found".
 */
package com.qz.liang.toumaps.business.message;

import android.os.Handler;
import android.os.Message;

import com.qz.liang.toumaps.entity.im.GroupInfo;

class PublicGroupSearchHandler extends Handler {
        final PublicGroupSearcher owner;

        PublicGroupSearchHandler(PublicGroupSearcher searcher) {
            owner = searcher;
        }

        public void handleMessage(Message message) {
            super.handleMessage(message);
            GroupInfo groupInfo = (GroupInfo) message.obj;
            owner.searching = false;
            owner.callback.onGroupFound(false, groupInfo);
        }
    }
