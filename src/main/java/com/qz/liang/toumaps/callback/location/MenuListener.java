package com.qz.liang.toumaps.callback.location;

public interface MenuListener { // 定义一个接口

	/**
	 * Reports the rejoin point picked on the map: cancelled with 0, 0 when none was set, otherwise
	 * its screen x, y and the rejoin time in ms after midnight (-1 while no time is picked).
	 */
	public void onLocationUpdated(boolean cancelled, int x,
			int y, long time);

}
