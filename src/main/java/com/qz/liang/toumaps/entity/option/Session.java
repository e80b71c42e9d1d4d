/*
 * Holds a target with active and locked flags and an update timestamp; only the target has a
 * getter, and the rest are set through the constructor.
 */
package com.qz.liang.toumaps.entity.option;

public class Session {
	private ScenicDetail target = null;
	private boolean active = false;
	private boolean locked = false;
	private long updatedAt = 0;

	public Session() {
	}

	public Session(ScenicDetail target, boolean active, boolean locked,
			long updatedAt) {
		this.target = target;
		this.active = active;
		this.locked = locked;
		this.updatedAt = updatedAt;
	}

	public ScenicDetail getTarget() {
		return target;
	}
}
