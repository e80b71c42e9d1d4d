/*
 * Home-page tab indices, numbered from 0 in the order map, messages, friends, plans.
 */
package com.qz.liang.toumaps.business;

//############# 首页标签 #############
public class MenuItemId {
	public static final int MAP = 0;//地图
	public static final int MSG = MAP + 1;//消息
	public static final int FRIEND = MSG + 1;//好友
	public static final int PLAN = FRIEND + 1;//计划
}
