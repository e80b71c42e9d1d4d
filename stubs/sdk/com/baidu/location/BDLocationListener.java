/*
 * Stand-in for the Baidu Location SDK interface com.baidu.location.BDLocationListener, written
 * from this app's calls: receives each fix from LocationClient on the main thread.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
