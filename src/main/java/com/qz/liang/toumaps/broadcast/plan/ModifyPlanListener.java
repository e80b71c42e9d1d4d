/*
 * Callback for a changed plan, giving the plan id, owner id and name.
 */
package com.qz.liang.toumaps.broadcast.plan;

public interface ModifyPlanListener {
    void onModifyPlan(int planId, int ownerId, String planName);
}
