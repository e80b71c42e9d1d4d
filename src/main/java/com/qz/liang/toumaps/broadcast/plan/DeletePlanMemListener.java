/*
 * Callback taking only the plan id from a DeletePlanMemRecv broadcast.
 */
package com.qz.liang.toumaps.broadcast.plan;

public interface DeletePlanMemListener {
    void onDeletePlanMem(int planId);
}
