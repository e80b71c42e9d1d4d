/*
 * Runs on each pollTimer tick of TravelService and asks its rejoinManager to fetch rejoin data
 * with the stored account key, and nothing is fetched while no account is saved.
 */
package com.qz.liang.toumaps.service.travel;

import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.util.timer.PeriodicTimer;
import com.qz.liang.toumaps.util.timer.TimeoutListener;

class TravelTimeoutListener implements TimeoutListener{

	final TravelService service;
	
	TravelTimeoutListener(TravelService service){
		this.service = service;
	}

	@Override
	public void onTimeout(PeriodicTimer timer) {
		AppPreferences prefer = new AppPreferences(service);
		UserInfo user = prefer.getAccount();
		if(user != null) {
			service.rejoinManager.fetchRejoin(user.getKey());
		}
	}

}
