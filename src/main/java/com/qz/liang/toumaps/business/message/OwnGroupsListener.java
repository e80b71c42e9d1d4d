/*
 * Receives the list of groups the user owns. An error status or a null list is answered on the
 * spot and clears loading. Otherwise an OwnGroupsThread builds GroupInfo entries, and the result
 * arrives later through OwnGroupsHandler.
 */
package com.qz.liang.toumaps.business.message;

import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;

import java.util.ArrayList;
import java.util.List;

class OwnGroupsListener
            implements ECGroupManager.OnQueryOwnGroupsListener {
        final OwnGroupsLoader owner;

        OwnGroupsListener(OwnGroupsLoader loader) {
            owner = loader;
        }

        public void onComplete(ECError error) {
        }

        public void onQueryOwnGroupsComplete(ECError error, List groups) {
            boolean failed = false;
            // A null list with code 200 reports failed false and no groups; any other code
            // reports failed true.
            if ((error.errorCode != 200) || (groups == null)) {
                owner.loading = false;
                BoolListListener callback = owner.callback;
                if (error.errorCode != 200) {
                    failed = true;
                }
                // With failed true the callback gets null rather than an empty list, so receivers
                // must check the flag first.
                callback.onResult(failed, failed ? null : new ArrayList());
                return;
            }
            new OwnGroupsThread(owner, groups).start();
        }

    }
