/*
 * Loads phone contacts asynchronously. loadContacts starts one query on the phone content
 * provider. onQueryComplete turns the rows into PhoneContact items, drops rows whose number was
 * already seen, and hands the list to the callback set through setCallback.
 */
package com.qz.liang.toumaps.business.contact;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds;

import com.qz.liang.toumaps.entity.contact.ContactItem;
import com.qz.liang.toumaps.entity.contact.PhoneContact;

import java.util.ArrayList;
import java.util.List;

public class ContactQueryHandler extends AsyncQueryHandler {
	/**
	 * Set by loadContacts and cleared when the query completes, so a second call while a query is
	 * running is ignored.
	 */
	private boolean inProgress = false;
	private boolean queryStarted = false;
	private ContactQueryCallback callback = null;
	
	public ContactQueryHandler(Context context) {
		super(context.getContentResolver());
	}

	public void loadContacts() {
		if (inProgress) {
			return;
		}
		inProgress = true;
		
		// Order matters: onQueryComplete reads the contact id at index 0, the name at 1 and the
		// number at 2.
		String[] columns = new String[] {
				CommonDataKinds.Phone.CONTACT_ID,
				CommonDataKinds.Phone.DISPLAY_NAME,
				CommonDataKinds.Phone.NUMBER
		};
		
		queryStarted = true;
		// Token 0, a null cookie, and no selection or sort order, so the provider's default order
		// decides which of several rows with the same number is kept.
		startQuery(0, null, CommonDataKinds.Phone.CONTENT_URI, columns, null, 
				null, null);
	}
	
	public void setCallback(ContactQueryCallback callback) {
		this.callback = callback;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		// Without a callback the rows are discarded, but inProgress is still reset so a later load
		// can run.
		if (queryStarted && callback != null) {
			List<PhoneContact> contacts = new ArrayList<PhoneContact>();
			int count = cursor.getCount();
			cursor.moveToFirst();
			boolean isExisted = false;
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				String phone = cursor.getString(2);
				// skip numbers that are already in the list
				isExisted = false;
				// Numbers compare as exact strings, so "123" and "1 23" count as different; each
				// row is checked against every contact kept so far.
				for (PhoneContact contact : contacts) {
					if (contact.getContact().getPhone().equals(phone)) {
						isExisted = true;
						break;
					}
				}
				if (isExisted == false) {
					PhoneContact contact = new PhoneContact(
							new ContactItem(cursor.getInt(0), 0, cursor.getString(1), "", phone, "", 4));
					contacts.add(contact);
				}
			}
			callback.onContactsLoaded(contacts);
			inProgress = false;
		} else {
			inProgress = false;
		}
		
		// Every value has been copied out of the cursor into contacts by now, so it is closed
		// after the base call.
		super.onQueryComplete(token, cookie, cursor);
		if (cursor != null) {
			cursor.close();
		}
	}
}
