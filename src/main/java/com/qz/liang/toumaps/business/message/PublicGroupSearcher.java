/*
 * Looks up a group by exact id for a PublicGroupCallback. searchGroup first checks the chat groups
 * cached in app preferences and answers synchronously on a hit. Otherwise it marks a search in
 * progress, keeps the trimmed keyword, and asks the IM service for public groups. An exact id
 * match in the result is handed to GroupLookupThread, and PublicGroupSearchHandler reports it.
 */
package com.qz.liang.toumaps.business.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.im.ECGroup;

import com.qz.liang.toumaps.entity.im.GroupInfo;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.util.im.ImHelper;

import java.util.List;

@SuppressLint("HandlerLeak")
public class PublicGroupSearcher implements ECGroupManager.OnSearchPublicGroupsListener {

    PublicGroupCallback callback = null;
    private ImHelper imHelper = new ImHelper();
    boolean searching = false;
    private String pendingKeyword = null;
    AppPreferences imGroupStore = null;
    Handler handler = null;

    public PublicGroupSearcher(Context context) {
        this.imGroupStore = new AppPreferences(context);
        this.handler = new PublicGroupSearchHandler(this);
    }

    public void setCallback(PublicGroupCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns false only when a search is running or no callback is set; true means an answer was
     * given or a search started.
     */
    public synchronized boolean searchGroup(String keyword) {
        if (searching || callback == null) {
            return false;
        }
        String trimed = keyword.trim();
        List<GroupInfo> groups = imGroupStore.getChatGroups();
        for (GroupInfo g : groups) {
            // A keyword " 8001 " trims to "8001" and matches a cached group with that id, answered
            // without setting searching.
            if (g.getGroupId().equals(trimed)) {
                callback.onGroupFound(false, g);
                return true;
            }
        }
        searching = true;
        // Kept for the completion callback, which accepts only a returned group whose id equals it
        // exactly.
        pendingKeyword = trimed;
        imHelper.searchPublicGroups(trimed, this);
        return true;
    }

    @Override
    public void onComplete(ECError error) {
    }

    @Override
    public void onSearchPublicGroupsComplete(ECError error, List groups) {
        if (error.errorCode != 200 || groups == null) {
            searching = false;
            callback.onGroupFound(true, null);
            return;
        }
        for (Object obj : groups) {
            ECGroup g = (ECGroup) obj;
            // Only the first exact match is resolved, and searching stays set until the handler
            // reports it.
            if (g.getGroupId().equals(pendingKeyword)) {
                new GroupLookupThread(this, g).start();
                return;
            }
        }
        // No exact match reports error false with no group.
        searching = false;
        callback.onGroupFound(false, null);
    }
}
