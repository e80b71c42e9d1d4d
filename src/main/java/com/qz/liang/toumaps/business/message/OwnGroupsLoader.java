/*
 * Loads the groups the user owns. It answers from the chat groups cached in app preferences when
 * any exist, and otherwise queries the IM service. The remote path runs through OwnGroupsListener,
 * OwnGroupsThread and OwnGroupsHandler, which resets loading and calls the callback. setCallback
 * must be called before loadOwnGroups.
 */
package com.qz.liang.toumaps.business.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import com.qz.liang.toumaps.entity.im.GroupInfo;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.util.im.ImHelper;

import java.util.List;

/*
* 用于加载自己的群
* */
@SuppressLint("HandlerLeak")
public class OwnGroupsLoader {

    AppPreferences imGroupStore = null;
    boolean loading = false;
    BoolListListener callback = null;
    private ImHelper imHelper = null;
    Handler handler = null;

    public OwnGroupsLoader(Context context) {
        this.imGroupStore = new AppPreferences(context);
        this.imHelper = new ImHelper();
        this.handler = new OwnGroupsHandler(this);
    }

    public void loadOwnGroups() {
        // A call made while a load is running, or with no callback set, returns without any
        // result.
        if (loading || callback == null) {
            return;
        }
        loading = true;
        List<GroupInfo> groups = imGroupStore.getChatGroups();
        // A non-empty cache answers at once on the caller's thread; the remote query runs only
        // when the cache is empty.
        if (groups.size() > 0) {
            loading = false;
            callback.onResult(false, groups);
        } else {
            imHelper.queryOwnGroups(new OwnGroupsListener(this));
        }
    }

    /*
    * 加载完群消息后的回调
    *
    * OwnGroupsLoader.loadOwnGroups()执行完毕后，会调用该回调
    *
    * 回调参数：
    *
    * boolean: 是否出错
    * List<GroupInfo> groups: 群信息
    *
    **/
    public void setCallback(BoolListListener callback) {
        this.callback = callback;
    }
}
