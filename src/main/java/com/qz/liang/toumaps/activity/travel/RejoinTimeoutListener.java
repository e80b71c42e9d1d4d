/*
 * Timer callback that, on each timeout, starts the activity's ringtone if one is set and not
 * already playing, checking and starting under the activity's shared lock so concurrent access to
 * the ringtone is serialized.
 */
package com.qz.liang.toumaps.activity.travel;

import com.qz.liang.toumaps.util.timer.PeriodicTimer;
import com.qz.liang.toumaps.util.timer.TimeoutListener;

class RejoinTimeoutListener implements TimeoutListener {
	final RejoinTimeUpActivity activity;

	RejoinTimeoutListener(final RejoinTimeUpActivity act) {
		this.activity = act;
	}

	public void onTimeout(PeriodicTimer timer) {
		activity.lock.lock();
		if (activity.ringtone != null && false == activity.ringtone.isPlaying()) {
			activity.ringtone.play();
		}
		activity.lock.unlock();
	}
}
