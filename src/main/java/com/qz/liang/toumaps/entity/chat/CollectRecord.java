/*
 * Holds one collection row. ScenicMarkThread matches getScenicId against each loaded spot's id to
 * mark it collected.
 */
package com.qz.liang.toumaps.entity.chat;

/**
 * 收藏夹记录（t_collection的一行）
 */
public class CollectRecord {
	private int id = 0;
	private int account = 0;
	private int scenicId = 0;

	public CollectRecord(int id, int account, int scenicId) {
		this.id = id;
		this.account = account;
		this.scenicId = scenicId;
	}

	public int getAccount() {
		return account;
	}

	public int getScenicId() {
		return scenicId;
	}
}
