/*
 * Offers a checkbox list for choosing which people to show, with a synthetic select-all row ahead
 * of the real MemberListItem entries. setPeople rebuilds the list with that header first. getView
 * binds names, avatars and check states. onClick toggles one person or everyone, redraws, and
 * reports the entries without the header to the PeopleShowListener.
 */
package com.qz.liang.toumaps.adapter.travel.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.entity.location.MemberListItem;
import com.qz.liang.toumaps.entity.plan.Member;
import com.qz.liang.toumaps.util.ImageOptionsHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 人员选择适配器
 */
public class PeopleSelectAdapter extends BaseAdapter implements View.OnClickListener{
	/**
	 * Index 0 holds a header MemberListItem with an empty Member; real people start at index 1.
	 */
	private List teammates = new ArrayList();
	private Context context = null;
	private PeopleShowListener showListener = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	public PeopleSelectAdapter(Context context) {
		this.context = context;
		MemberListItem item = new MemberListItem(false, new Member());
		teammates.add(item);
	}
	
	public void setOnShowPeopleListener(PeopleShowListener peopleListener) {
		this.showListener = peopleListener;
	}
	
	/**
	 * Discards the old list and its selection state; each passed element must be a MemberListItem,
	 * since getView and onClick cast them.
	 */
	public void setPeople(List people) {
		this.teammates.clear();
		MemberListItem first = new MemberListItem(false, new Member());
		teammates.add(first);
		for (Object object : people) {
			teammates.add(object);
		}
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return teammates.size();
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
		PeopleHolder holder = null;
		if (convertView == null) {
			holder = new PeopleHolder(this);
			convertView = View.inflate(context, R.layout.title_menu_people_adater, null);
			holder.container = convertView.findViewById(R.id.container);
			holder.container.setOnClickListener(this);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkbox);
			holder.nameText = (TextView)convertView.findViewById(R.id.tvName);
			holder.avatar = (ImageView)convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		} else {
			holder = (PeopleHolder)convertView.getTag();
		}
		
		// Rewritten on every bind because a recycled row may now show a different index.
		holder.position = position;
		holder.avatar.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		MemberListItem item = (MemberListItem)teammates.get(position);
		holder.checkBox.setChecked(item.isVisible());
		String name = item.getUser().getName();
		name = name == null || name.equals("") ? "" : name;
		holder.nameText.setText(position == 0 ? "全选" : name);
		if (position != 0) {
			imageLoader.displayImage("http://server.example/uploadFile/userHeadImg/" + item.getUser().getImage(), holder.avatar, ImageOptionsHolder.getDisplayOptions());
		}
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
		PeopleHolder holder = (PeopleHolder)v.getTag();
		// Ignores a stale index left on a row after the list shrank.
		if (holder.position >= teammates.size()) {
			return;
		}
		
		MemberListItem item = (MemberListItem)teammates.get(holder.position);
		
		if (holder.position == 0) {
			// Every item, header included, is set to the opposite of the header's state; with the
			// header unchecked, one click checks every row. Toggling a single person leaves the
			// header as it was.
			boolean allCheck = !item.isVisible();
			for (Object object : teammates) {
				MemberListItem item2 = (MemberListItem)object;
				item2.setVisible(allCheck);
			}
		} else {
			item.setVisible(item.isVisible() ? false : true);
		}
		this.notifyDataSetChanged();
		
		if (showListener != null) {
			// The listener gets a new list holding the same items minus the header.
			List list = new ArrayList();
			list.addAll(teammates);
			if (list.size() > 0) {
				list.remove(0);
			}
			showListener.onShowPeople(list);
		}
	}
}
