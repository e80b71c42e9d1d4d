/*
 * Lists friends for multiple selection, keeping each friend's selected state in the item's starred
 * flag instead of in the views. A click on any row toggles the flag of the item bound to that row.
 * getSelectedFriends collects the starred items in list order.
 */
package com.qz.liang.toumaps.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.entity.contact.FriendListItem;
import com.qz.liang.toumaps.util.ImageOptionsHolder;
import com.qz.liang.toumaps.widget.sortlist.SortListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择好友适配器：点击一行切换选中状态
 */
public class SelectFriendAdapter extends SortListAdapter implements OnClickListener {
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public SelectFriendAdapter(List data, Context context, boolean sort) {
		super(data, context, sort);
	}

	/**
	 * 返回选中的好友
	 */
	public List<FriendListItem> getSelectedFriends() {
		List<FriendListItem> selected = new ArrayList<FriendListItem>();
		// Null data gives an empty list rather than null.
		if (data != null) {
			for (Object obj : data) {
				FriendListItem item = (FriendListItem) obj;
				if (item.isStarred()) {
					selected.add(item);
				}
			}
		}
		return selected;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		SelectFriendHolder holder;
		if (view == null) {
			holder = new SelectFriendHolder();
			view = View.inflate(ctx, R.layout.adapter_select_friend, null);
			view.setTag(holder);
			holder.letterText = (TextView) view.findViewById(R.id.tv_letter);
			holder.headImg = (ImageView) view.findViewById(R.id.head_img);
			holder.nameText = (TextView) view.findViewById(R.id.tvName);
			holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
			// The listener is on the whole row, so a tap anywhere toggles it; the row's tag is the
			// holder that onClick reads.
			view.setOnClickListener(this);
		} else {
			holder = (SelectFriendHolder) view.getTag();
		}
		FriendListItem item = (FriendListItem) data.get(position);
		// Rebinding the item on each call keeps a recycled row's clicks on the friend it now
		// shows.
		holder.item = item;
		showLetter(holder.letterText, position);
		imageLoader.displayImage("http://server.example/uploadFile/userHeadImg/" + item.getHeadImg(), holder.headImg, ImageOptionsHolder.getDisplayOptions());
		holder.nameText.setText(item.getDisplayName());
		holder.checkBox.setChecked(item.isStarred());
		return view;
	}

	@Override
	public void onClick(View v) {
		SelectFriendHolder holder = (SelectFriendHolder) v.getTag();
		// The flag changes first and the checkbox copies it, so the state survives scrolling and
		// getView restores it.
		holder.item.setStarred(!holder.item.isStarred());
		holder.checkBox.setChecked(holder.item.isStarred());
	}
}
