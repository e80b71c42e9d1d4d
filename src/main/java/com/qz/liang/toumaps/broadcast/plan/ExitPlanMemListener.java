/*
 * Callback for a member leaving a plan, with the ids, nickname and title.
 */
package com.qz.liang.toumaps.broadcast.plan;

public interface ExitPlanMemListener {
    void onExitPlanMem(int planId, int ownerId, int memId,
                       String userNickName, String planTitle);
}
