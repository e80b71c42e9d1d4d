/*
 * Shows a day's schedule of Activity2 items in a drag-sortable list and passes drop events on to
 * an outside listener. setItems replaces the data and redraws. getView binds each item's icon,
 * description and formatted time into a recycled row's ScheduleHolder.
 */
package com.qz.liang.toumaps.adapter.plan;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView.DropListener;
import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.entity.plan.Activity2;

import java.util.List;

public class ScheduleAdapter extends BaseAdapter implements DropListener{
	private List items = null;
	private Context context = null;
	/**
	 * Receives the drops forwarded by drop; while it is null, drops are ignored.
	 */
	private DropListener dropListener = null;
	
	public ScheduleAdapter(Context context) {
		this.context = context;
	}
	
	public Activity2 getScheduleItem(int position) {
		// Casts the raw list element, so it fails if items is null or the position is out of
		// range.
		return (Activity2)items.get(position);
	}
	
	public void setDropListener(DropListener dropListener) {
		this.dropListener = dropListener;
	}
	
	public void setItems(List items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
	public void drop(int from, int to) {
		if (dropListener != null) {
			dropListener.drop(from, to);
		}
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScheduleHolder holder;
		
		if (convertView == null) {
			holder = new ScheduleHolder(this);
			convertView = View.inflate(context, R.layout.plan_day_schedule_item, null);
			convertView.setTag(holder);
			holder.icon = (ImageView)convertView.findViewById(R.id.iv_icon);
			holder.content = (TextView)convertView.findViewById(R.id.tv_content);
			holder.time = (TextView)convertView.findViewById(R.id.tv_time);
		} else {
			holder = (ScheduleHolder)convertView.getTag();
		}
		
		Activity2 scheduleItem = (Activity2)items.get(position);
		holder.icon.setImageResource(scheduleItem.getIcon());
		holder.content.setText(scheduleItem.describe());
		holder.time.setText(scheduleItem.formatTime());
		return convertView;
	}

}
