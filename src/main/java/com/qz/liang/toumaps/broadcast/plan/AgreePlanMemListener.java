/*
 * Callback receiving the decoded fields of an AgreePlanMemRecv broadcast.
 */
package com.qz.liang.toumaps.broadcast.plan;

public interface AgreePlanMemListener {
    void onAgreePlanMem(int planId, int ownerId, int memId,
                        String userNickName, String pictureUrl, String planTitle);
}
