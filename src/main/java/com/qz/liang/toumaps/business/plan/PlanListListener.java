/*
 * Callback contract that hands a loaded Plan2 list to implementers, tagged with an integer type.
 */
package com.qz.liang.toumaps.business.plan;

import com.qz.liang.toumaps.entity.plan.Plan2;

import java.util.List;

public interface PlanListListener {
    
    public void onListLoaded(int type, List<Plan2> planList);
    
}
