/*
 * Wraps a ContactItem so it can sit in a letter-sorted list. The index letter comes from the
 * contact's nickname.
 */
package com.qz.liang.toumaps.entity.contact;

import com.qz.liang.toumaps.util.PinyinUtil;
import com.qz.liang.toumaps.widget.sortlist.SortListDataModel;

public class PhoneContact extends SortListDataModel {

	public PhoneContact() {
        super();
    }

    public PhoneContact(ContactItem contact) {
        super();
        this.contact = contact;
    }

    /**
     * 联系人主体
     */
    private ContactItem contact = null;

    public ContactItem getContact() {
		return this.contact;
	}

	/**
	 * Returns "#" without caching when there is no contact. Otherwise it computes the letter once
	 * from the nickname through PinyinUtil and reuses the cached value afterwards.
	 */
	@Override
	public String getFirstLetter() {
		if (contact == null) {
			return "#";
		}
		if (super.firstLetter == null) {
			super.firstLetter = PinyinUtil.getFirstLetter(contact.getNickName());
		}
		return super.getFirstLetter();
	}
}
