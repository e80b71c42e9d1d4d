/*
 * Checks off the UI thread whether the current user has collected the scenic spot, and sets its
 * collected flag if so. It then always posts message 101 so the handler fills the screen.
 */
package com.qz.liang.toumaps.activity.scenic;

/**
 * @ClassName ScenicLoadThread
 * @TODO 逻辑处理，主要是判断景点是否被收藏
 */
class ScenicLoadThread extends Thread {
    ScenicDetailActivity activity = null;

    ScenicLoadThread(ScenicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        super.run();
        // With no current user, the lookup is skipped and the flag is left unchanged.
        if ((activity.currentUser != null ? activity.collectManager.findCollection(
                activity.currentUser.getAccount(), activity.scenic.getId()) : null) != null) {
            activity.scenic.setCollected(true);
        }
        activity.handler.sendEmptyMessage(101);
    }
}
