/*
 * Callback for RejoinFetcher; rejoin is null when no current point applies.
 */
package com.qz.liang.toumaps.business.travel;

import com.qz.liang.toumaps.entity.travel.RejoinInfo;

public interface RejoinListener {
	public void onRejoinLoaded(RejoinInfo rejoin);
}
