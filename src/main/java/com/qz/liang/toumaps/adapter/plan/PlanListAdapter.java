/*
 * Binds a list of Plan2 objects to plan rows in a list view. setPlans supplies the data and
 * setHideStatus toggles the per-user status block, and both trigger a redraw. getView then writes
 * each plan's day count, title, start and end times, member counts and remark into a PlanHolder's
 * views, reusing recycled rows through the view tag.
 */
package com.qz.liang.toumaps.adapter.plan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.entity.plan.Plan2;
import com.qz.liang.toumaps.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 *	计划列表 adapter
 */
@SuppressLint("SimpleDateFormat") public class PlanListAdapter extends BaseAdapter {
	/**
	 * Raw list whose elements getView casts to Plan2; null counts as empty.
	 */
	private List plans = null;
	private Context context = null;
	/**
	 * Formats millisecond timestamps as year, month and day with Chinese unit characters, then
	 * hour and minute on a 24-hour clock; one instance serves every row.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
	/**
	 * The status block starts hidden until setHideStatus(false) is called.
	 */
	private boolean hideStatus = true;
	
	public PlanListAdapter(Context context) {
		this.context = context;
	}
	
	public void setPlans(List plans) {
		this.plans = plans;
		this.notifyDataSetChanged();
	}
	
	/** 隐藏个人状态 */
	public void setHideStatus(boolean hideStatus) {
		this.hideStatus = hideStatus;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return plans == null ? 0 : plans.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself rather than the Plan2 at that index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlanHolder holder;
		
		// A new row is inflated and its views looked up once; the holder goes into the tag so
		// recycled rows skip the lookups.
		if (convertView == null) {
			holder = new PlanHolder(this);
			convertView = View.inflate(context, R.layout.adapter_plan_list, null);
			convertView.setTag(holder);
			holder.days = (TextView)convertView.findViewById(R.id.tv_days);
			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.startTime = (TextView)convertView.findViewById(R.id.tv_start_time);
			holder.endTime = (TextView)convertView.findViewById(R.id.tv_end_tile);
			holder.memberCount = (TextView)convertView.findViewById(R.id.tv_mem_count);
			holder.agreeCount = (TextView)convertView.findViewById(R.id.tv_agree_count);
			holder.remark = (TextView)convertView.findViewById(R.id.tv_remark);
			holder.statusLayout = convertView.findViewById(R.id.stat_con);
			holder.stateIcon = (ImageView)convertView.findViewById(R.id.iv_state);
			holder.stateText = (TextView)convertView.findViewById(R.id.tv_state);
		} else {
			holder = (PlanHolder)convertView.getTag();
		}
		
		Plan2 plan = (Plan2)plans.get(position);
		holder.days.setText(String.valueOf(DateUtil.getDaysBetween(plan.getStartTime(), plan.getEndTime())));
		holder.title.setText(plan.getTitlePrefix() + " " + plan.getTitle());
		holder.startTime.setText("出发时间:" + dateFormat.format(new Date(plan.getStartTime())));
		holder.endTime.setText("返程时间:" + dateFormat.format(new Date(plan.getEndTime())));
		holder.memberCount.setText("同游兔友:" + plan.getMemberCount() + "人");
		holder.agreeCount.setText("已加入:" + plan.getAgreeCount() + "人");
		holder.remark.setText("备注:" + plan.getRemark());
		
		// Visibility is set on every bind because a recycled row may carry the other setting; the
		// icon and text are refreshed only while the block is visible.
		holder.statusLayout.setVisibility(hideStatus ? View.GONE : View.VISIBLE);
		if (!hideStatus) {
			// State 0 shows the thinking icon and text; any other value shows the joined icon and
			// text.
			holder.stateIcon.setImageResource(plan.getState() == 0 ? R.drawable.ic_thinking : R.drawable.ic_agree);
			holder.stateText.setText(plan.getState() == 0 ? "考虑中" : "已加入");
		}
		
		return convertView;
	}

}
