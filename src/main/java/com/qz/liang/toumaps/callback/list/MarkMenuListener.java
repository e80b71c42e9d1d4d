package com.qz.liang.toumaps.callback.list;

public interface MarkMenuListener { //定义一个接口；

	/**
	 * Receives the id of the selected entry: 129 to mark the parking spot, 130 to move to my position.
	 */
	void onPositionSelected(int id);

}
