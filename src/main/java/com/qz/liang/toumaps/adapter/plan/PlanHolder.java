/*
 * Caches the views of one plan list row so PlanListAdapter can rebind a recycled row without
 * repeating view lookups; the fields stay null until the adapter fills them after inflating.
 */
package com.qz.liang.toumaps.adapter.plan;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class PlanHolder {
	TextView days = null;
	TextView title = null;
	TextView startTime = null;
	TextView endTime = null;
	TextView memberCount = null;
	TextView agreeCount = null;
	TextView remark = null;
	View statusLayout = null;
	ImageView stateIcon = null;
	TextView stateText = null;
	
	final PlanListAdapter adapter;
	PlanHolder(PlanListAdapter adapter) {
		this.adapter = adapter;
	}
}
