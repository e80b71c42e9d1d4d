package com.qz.liang.toumaps.entity.travel;

/**
 * The rejoin time of a plan; time is in epoch ms.
 */
public class RejoinInfo {

	private int planId;
	private long time;

	public RejoinInfo(int planId, long time){
		this.planId = planId;
		this.time = time;
	}

	public int getPlanId() {
		return planId;
	}

	public long getTime() {
		return time;
	}
}
