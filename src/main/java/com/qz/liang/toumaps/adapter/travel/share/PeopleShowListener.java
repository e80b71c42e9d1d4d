/*
 * Callback that receives the selectable people, without the select-all header, after each
 * selection change.
 */
package com.qz.liang.toumaps.adapter.travel.share;

import java.util.List;

public interface PeopleShowListener {
	public abstract void onShowPeople(List teammates);
}
