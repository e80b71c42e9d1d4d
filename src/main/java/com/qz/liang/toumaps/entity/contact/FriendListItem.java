/*
 * A Friend with an extra starred flag for list display, false by default. The constructor passes
 * all seven fields to Friend unchanged.
 */
package com.qz.liang.toumaps.entity.contact;

public class FriendListItem extends Friend{

	public FriendListItem() {
        super();
    }

	public FriendListItem(int id, int account, String phone, String nickName,
                          int gender, String headImg, String remarkName) {
		super(id, account, phone, nickName, gender, headImg, remarkName);
	}

	/**
	 * Not written by the inherited toJson, so the flag is lost in a JSON round trip.
	 */
	private boolean starred = false;

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public boolean isStarred() {
        return starred;
    }
}
