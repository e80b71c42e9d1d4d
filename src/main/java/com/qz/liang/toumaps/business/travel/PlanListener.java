/*
 * Callbacks through which PlanTracker hands parsed server replies to its user: the current plans,
 * one plan's detail, and each poll's member positions with parking and rejoin points.
 */
package com.qz.liang.toumaps.business.travel;

import java.util.List;

import com.qz.liang.toumaps.entity.location.RejoinLocation;
import com.qz.liang.toumaps.entity.plan.DailyPlan;
import com.qz.liang.toumaps.entity.plan.Plan;
import com.qz.liang.toumaps.entity.travel.ParkingPosition;
import com.qz.liang.toumaps.entity.travel.PlanLocation;

public interface PlanListener {

	public void onPlanList(List<Plan> plans);

	public void onPlanDetail(DailyPlan plan);

	public void onTravelPositions(List<PlanLocation> positions,
			ParkingPosition parking, RejoinLocation rejoin);
}
