package com.qz.liang.toumaps.callback.list;

import com.qz.liang.toumaps.entity.travel.ParkingPosition;
import com.qz.liang.toumaps.entity.location.RejoinLocation;

import java.util.List;

public interface MapClickListener { //定义一个接口

	/**
	 * Called with the parking positions, one selected position and the rejoin location.
	 */
	public void onContactsLoaded(List<ParkingPosition> itemList,
			ParkingPosition parkingPosition, RejoinLocation rejoinLocation);

}
