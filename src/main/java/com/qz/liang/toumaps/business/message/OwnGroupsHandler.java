/*
 * Reports a finished own-group load on the handler's looper. It clears loading first, then passes
 * message.obj as the list with failed set to false on every message.
 */
package com.qz.liang.toumaps.business.message;

import android.os.Handler;
import android.os.Message;

import java.util.List;

class OwnGroupsHandler extends Handler {
        final OwnGroupsLoader owner;

        OwnGroupsHandler(OwnGroupsLoader loader) {
            owner = loader;
        }

        public void handleMessage(Message message) {
            super.handleMessage(message);
            owner.loading = false;
            owner.callback.onResult(false, (List) message.obj);
        }
    }
