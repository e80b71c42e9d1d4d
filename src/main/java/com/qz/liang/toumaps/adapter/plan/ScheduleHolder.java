/*
 * Caches the icon, content and time views of one schedule row so ScheduleAdapter can rebind
 * recycled rows.
 */
package com.qz.liang.toumaps.adapter.plan;

import android.widget.ImageView;
import android.widget.TextView;

class ScheduleHolder {
	ImageView icon = null;
	TextView content = null;
	TextView time = null;
	
	final ScheduleAdapter adapter;
	
	ScheduleHolder(ScheduleAdapter adapter) {
		this.adapter = adapter;
	}
}
