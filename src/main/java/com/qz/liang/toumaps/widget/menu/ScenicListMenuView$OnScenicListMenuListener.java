package com.qz.liang.toumaps.widget.menu;

import com.qz.liang.toumaps.entity.option.Profession;

// ############# 景点列表筛选监听事件 #############
public interface ScenicListMenuView$OnScenicListMenuListener {
	/**
	 * 选择城市
	 */
	void OnSelCity(Profession city);

	/**
	 * 排序
	 */
	void onCmd(int cmd);
}
