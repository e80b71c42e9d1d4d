/*
 * Receives whether group creation succeeded and the group, null on failure.
 */
package com.qz.liang.toumaps.business.message;

import com.yuntongxun.ecsdk.im.ECGroup;

public interface GroupResultCallback {
    void onGroupResult(boolean success, ECGroup group);
}
