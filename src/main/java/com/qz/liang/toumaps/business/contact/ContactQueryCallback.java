/*
 * Callback that receives the raw list of contacts once a query completes.
 */
package com.qz.liang.toumaps.business.contact;

import java.util.List;

@SuppressWarnings("rawtypes")
public interface ContactQueryCallback {
	public void onContactsLoaded(List contacts);
}
