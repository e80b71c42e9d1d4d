/*
 * Switch handler for the simple travel screen's visible-mode toggle. It hides the invisible-mode
 * label when checked and shows it when unchecked, stores the state in AppState, and when switched
 * off clears the travel position through the activity's planController.
 */
package com.qz.liang.toumaps.activity.travel;

import android.view.View;
import android.widget.CompoundButton;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.business.AppState;

class SimpleModeSwitchListener implements CompoundButton.OnCheckedChangeListener{
	final SimpleModeTravelActivity activity;
	SimpleModeSwitchListener(SimpleModeTravelActivity act){
		this.activity = act;
	}
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.findViewById(R.id.tv_invisible_mode).setVisibility(
				isChecked ? View.GONE : View.VISIBLE);
		AppState.setVisibleMode(isChecked);
		if(false == isChecked){
			activity.planController.clearTravelPos();
		}	
	}
}
