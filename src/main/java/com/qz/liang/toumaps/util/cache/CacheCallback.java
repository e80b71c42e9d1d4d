/*
 * Receives a finished CacheTask once its background load has completed.
 */
package com.qz.liang.toumaps.util.cache;

public interface CacheCallback {
	
	void onGetCached(CacheTask task);
}
