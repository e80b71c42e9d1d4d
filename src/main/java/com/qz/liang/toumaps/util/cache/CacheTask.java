/*
 * Base for data that a CacheLoader fills by calling load on a worker thread. Subclasses keep their
 * results and expose them through getters.
 */
package com.qz.liang.toumaps.util.cache;

import android.content.Context;

public abstract class CacheTask {
	private Context context = null;
	protected Object cachedData = null;
	
	public CacheTask(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * Called off the caller's thread by CacheLoader.run, so it may block on network I/O.
	 */
	public abstract void load();
	
	public Context getContext() {
		return context;
	}
	
	protected abstract String getCacheKey();
}
