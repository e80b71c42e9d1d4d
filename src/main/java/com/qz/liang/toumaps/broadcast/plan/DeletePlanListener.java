/*
 * Callback for a deleted plan, giving its id, owner id and name.
 */
package com.qz.liang.toumaps.broadcast.plan;

public interface DeletePlanListener {
    void onDeletePlan(int planId, int ownerId, String planName);
}
