/*
 * Passes the loader's task to its callback when the loader's completion message arrives, running
 * on the thread whose looper this handler was bound to.
 */
package com.qz.liang.toumaps.util.cache;

import android.os.Handler;
import android.os.Message;

class CacheHandler extends Handler {
	final CacheLoader loader;

	CacheHandler(CacheLoader loader) {
		super();
		this.loader = loader;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (loader.callback != null) {
			loader.callback.onGetCached(loader.task);
		}
	}
}
