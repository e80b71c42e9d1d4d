/*
 * Callback for a member added to a plan, with the plan and owner ids.
 */
package com.qz.liang.toumaps.broadcast.plan;

public interface PlanAddMemListener {
    void onPlanAddMem(int planId, int ownerId);
}
