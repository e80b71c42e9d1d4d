/*
 * Parameter object for one collect or uncollect task. Values are set once in the constructor and
 * read through getters, and the action code is not checked.
 */
package com.qz.liang.toumaps.entity.collect;

/**
 * 收藏/取消收藏的数据库任务参数。action: 3 加入收藏，1 移出收藏
 */
public class CollectMessage {
	private int scenicId = 0;
	private int action = 0;
	private int account = 0;
	private String extra = null;

	public CollectMessage(int scenicId, int action, int account, String extra) {
		this.scenicId = scenicId;
		this.action = action;
		this.account = account;
		this.extra = extra;
	}

	public int getScenicId() {
		return scenicId;
	}

	public int getAction() {
		return action;
	}

	public int getAccount() {
		return account;
	}
}
