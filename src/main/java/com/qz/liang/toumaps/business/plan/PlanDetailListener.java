/*
 * Callback that receives a loaded daily plan, or null on failure.
 */
package com.qz.liang.toumaps.business.plan;

import com.qz.liang.toumaps.entity.plan.DailyPlan;

public interface PlanDetailListener {
    
    public void onDetailLoaded(DailyPlan detail);
    
}
