/*
 * Rebuilds the owner's spotItems from its loaded spots on a background thread, marking each spot
 * the signed-in user has collected, then signals the owner's handler with message 0. The
 * requestType snapshot is compared with the owner's current value at the start and again at the
 * end, so a thread started for an older request either does nothing or sends no message. Locks are
 * taken on spots first and then on spotItems.
 */
package com.qz.liang.toumaps.business.scenic;

import com.qz.liang.toumaps.entity.chat.CollectRecord;
import com.qz.liang.toumaps.entity.option.ScenicDetail;
import com.qz.liang.toumaps.entity.option.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * 标记已收藏的景点并生成列表项的线程
 */
class ScenicMarkThread extends Thread {

    final ScenicListLoader owner;
    private Object requestType = null;

    public ScenicMarkThread(ScenicListLoader loader, Object requestType) {
        super();
        owner = loader;
        this.requestType = requestType;
    }

    @Override
    public void run() {
        super.run();
        // This is a reference comparison: once a newer request replaces owner.requestType, this
        // thread stops here.
        if (requestType != owner.requestType) {
            return;
        }
        List ids = new ArrayList();
        List records = null;
        synchronized (owner.spots) {
            for (ScenicDetail item : owner.spots) {
                ids.add(item.getId());
            }
            // With no user there are no records, so no spot is marked collected.
            if (owner.user == null) {
                records = new ArrayList();
            } else {
                records = owner.dataHelper.listCollectionsIn(
                        owner.user.getAccount(), ids);
            }
            synchronized (owner.spotItems) {
                owner.spotItems.clear();
                for (ScenicDetail item : owner.spots) {
                    int id = item.getId();
                    Session si = new Session(
                            item, false, false, 0L);
                    owner.spotItems.add(si);
                    for (Object record : records) {
                        CollectRecord ci = (CollectRecord) record;
                        if (ci.getScenicId() == id) {
                            item.setCollected(true);
                            break;
                        }
                    }
                }
            }
        }
        // Checked again because the request may have changed during the query; a stale run still
        // rewrote spotItems but does not notify.
        if (requestType == owner.requestType) {
            owner.handler.sendEmptyMessage(0);
        }
    }
}
