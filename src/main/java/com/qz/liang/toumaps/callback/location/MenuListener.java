package com.qz.liang.toumaps.callback.location;

public interface MenuListener { // 定义一个接口

	/**
	 * Reports whether a location update succeeded, with integer coordinates and a map id.
	 */
	public void onLocationUpdated(boolean isSuccess, int corX,
			int corY, long mapId);

}
