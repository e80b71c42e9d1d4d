package com.qz.liang.toumaps.callback.list;

import com.qz.liang.toumaps.entity.travel.ParkingPosition;
import com.qz.liang.toumaps.entity.travel.PlanLocation;
import com.qz.liang.toumaps.entity.location.RejoinLocation;

import java.util.List;

public interface MapClickListener { //定义一个接口

	/**
	 * Called with the members hit, the parking position hit and the rejoin location hit.
	 */
	public void onContactsLoaded(List<PlanLocation> itemList,
			ParkingPosition parkingPosition, RejoinLocation rejoinLocation);

}
