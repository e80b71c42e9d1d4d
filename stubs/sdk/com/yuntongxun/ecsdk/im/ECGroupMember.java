/*
 * Stand-in for the Yuntongxun IM SDK (ECSDK) class com.yuntongxun.ecsdk.im.ECGroupMember, written
 * from this app's calls: a member's account and role (1 = owner, 3 = member).
 */
package com.yuntongxun.ecsdk.im;

public class ECGroupMember {
	private final String voipAccount;
	private final int role;

	public ECGroupMember(String voipAccount, int role) {
		this.voipAccount = voipAccount;
		this.role = role;
	}

	public String getVoipAccount() {
		return voipAccount;
	}

	public int getRole() {
		return role;
	}
}
