/*
 * Pairs a plan Member with a visibility flag, false by default. The flag can be toggled, but the
 * member is fixed after construction.
 */
package com.qz.liang.toumaps.entity.location;

import com.qz.liang.toumaps.entity.plan.Member;

public class MemberListItem {
	
	public MemberListItem() {
		super();
	}

	public MemberListItem(boolean visible, Member user) {
		super();
		this.visible = visible;
		this.user = user;
	}
	
	/**
	 * visible
	 */
	private boolean visible = false;
	/**
	 * user
	 */
	private Member user = null;
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public Member getUser() {
		return user;
	}
}
