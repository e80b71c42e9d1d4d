/*
 * Switch handler for the map screen's visible-mode toggle: stores the new state in AppState, and
 * when switched off clears the travel position held by the activity's planManager.
 */
package com.qz.liang.toumaps.activity.travel;

import android.widget.CompoundButton;

import com.qz.liang.toumaps.business.AppState;

class MapModeSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final MapActivity activity;

	MapModeSwitchListener(MapActivity act) {
		this.activity = act;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		AppState.setVisibleMode(isChecked);
		if (false == isChecked) {
			activity.planManager.clearTravelPos();
		}
	}
}
