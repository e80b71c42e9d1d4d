package com.qz.liang.toumaps.callback.list;

public interface MarkMenuListener { //定义一个接口；

	/**
	 * Receives the index of the selected entry.
	 */
	void onPositionSelected(int position);

}
