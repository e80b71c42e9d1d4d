/*
 * Shows trip teammates as avatars with names and join-state icons, optionally followed by an extra
 * add tile. setTeammates, setShowAddButton and setBackgroundColor each change state and redraw.
 * getCount reserves one slot for the add tile when it is enabled. getView decides for each
 * position whether to show that tile or to load a member's avatar through the shared ImageLoader.
 */
package com.qz.liang.toumaps.adapter.plan;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.entity.plan.Member;
import com.qz.liang.toumaps.util.ImageOptionsHolder;
import com.qz.liang.toumaps.widget.img.round.RoundedImageView;

import java.util.List;

/**
 * 同游兔友列表的适配器
 */
public class TeammateAdapter extends BaseAdapter {
	private Context context = null;
	private List teammates = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Both border colors are fixed at white; none of the setters changes them.
	 */
	private int normalBorderColor = android.graphics.Color.WHITE;
	private int addBorderColor = android.graphics.Color.WHITE;
	private int backgroundColor = android.graphics.Color.WHITE;
	private boolean showAddButton = true;
	
	public TeammateAdapter(Context context) {
		this.context = context;
	}
	
	public List<Member> getTeammates() {
		return teammates;
	}
	
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
		this.notifyDataSetChanged();
	}
	
	public void setTeammates(List list) {
		this.teammates = list;
		this.notifyDataSetChanged();
	}
	
	public void setShowAddButton(boolean showAddButton) {
		this.showAddButton = showAddButton;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// With the add tile on, three teammates give a count of four and a null list still gives
		// one; with it off, the count is the list size, or zero for null.
		return showAddButton ? (teammates == null ? 1 : teammates.size() + 1) : (teammates == null ? 0 : teammates.size());
	}

	@Override
	public Object getItem(int i) {
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		TeammateHolder holder;
		
		if (view == null) {
			holder = new TeammateHolder(this);
			view = View.inflate(context, R.layout.adapter_teammate, null);
			view.setTag(holder);
			holder.userLayout = view.findViewById(R.id.user_layout);
			holder.avatar = (RoundedImageView)view.findViewById(R.id.head_img);
			holder.stateIcon = (ImageView)view.findViewById(R.id.state);
			holder.nameText = (TextView)view.findViewById(R.id.tvName);
			holder.addButton = (RoundedImageView)view.findViewById(R.id.iv_add);
		} else {
			holder = (TeammateHolder)view.getTag();
		}
		// The background is reapplied on every bind so recycled rows pick up a color changed
		// through setBackgroundColor.
		view.setBackgroundColor(backgroundColor);
		// The last slot is the add tile only when it is enabled; with three teammates, index 3 is
		// the tile and indexes 0 to 2 are members.
		if (showAddButton && i == getCount() - 1) {
			holder.userLayout.setVisibility(View.GONE);
			holder.addButton.setVisibility(View.VISIBLE);
			holder.addButton.setBorderColor(addBorderColor);
		} else {
			holder.userLayout.setVisibility(View.VISIBLE);
			holder.addButton.setVisibility(View.GONE);
			holder.avatar.setBorderColor(normalBorderColor);
			Member member = (Member)teammates.get(i);
			imageLoader.displayImage("http://server.example/uploadFile/userHeadImg/" + member.getImage(), holder.avatar, ImageOptionsHolder.getDisplayOptions());
			holder.nameText.setText(member.getName());
			// State 1 shows the agree icon; any other value shows the thinking icon.
			holder.stateIcon.setImageResource(member.getState() == 1 ? R.drawable.ic_agree : R.drawable.ic_thinking);
		}
		
		return view;
	}
}
