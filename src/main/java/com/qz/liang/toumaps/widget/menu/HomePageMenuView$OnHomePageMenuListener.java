package com.qz.liang.toumaps.widget.menu;

//############# 菜单点击监听 #############
public interface HomePageMenuView$OnHomePageMenuListener {
	/**
	 * The values run 0 to 4 in this order, so adding a type in the middle shifts every later
	 * value.
	 */
	public static final int TYPE_USER = 0;//个人
	public static final int TYPE_COLLECTION = TYPE_USER + 1;//收藏
	public static final int TYPE_MY_PLAN = TYPE_COLLECTION + 1;//计划
	public static final int TYPE_SYS = TYPE_MY_PLAN + 1;//设置
	public static final int TYPE_QR = TYPE_SYS + 1;//二维码
	
	/**
	 * 点击事件
	 */
	void onHPMenuClick(int type);
}
