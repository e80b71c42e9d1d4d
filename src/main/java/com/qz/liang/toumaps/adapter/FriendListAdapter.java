/*
 * Binds friends, sorted and lettered by SortListAdapter, to rows showing a head image loaded from
 * the server's head-image folder and the friend's display name.
 */
package com.qz.liang.toumaps.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.entity.contact.Friend;
import com.qz.liang.toumaps.util.ImageOptionsHolder;
import com.qz.liang.toumaps.widget.sortlist.SortListAdapter;

import java.util.List;

/**
 * 好友列表适配器：头像、显示名，每个首字母的第一行带字母标题
 */
public class FriendListAdapter extends SortListAdapter {
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public FriendListAdapter(List data, Context context, boolean sort) {
		super(data, context, sort);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		FriendListHolder holder;
		// A new row is inflated only when none is recycled; its views are found once and kept in a
		// FriendListHolder tag.
		if (view == null) {
			holder = new FriendListHolder();
			view = View.inflate(ctx, R.layout.adapter_friend_list, null);
			view.setTag(holder);
			holder.letterText = (TextView) view.findViewById(R.id.tv_letter);
			holder.headImg = (ImageView) view.findViewById(R.id.head_img);
			holder.nameText = (TextView) view.findViewById(R.id.tvName);
		} else {
			holder = (FriendListHolder) view.getTag();
		}
		Friend friend = (Friend) data.get(position);
		// 每个字母的第一项显示字母标题
		showLetter(holder.letterText, position);
		// The stored image name is appended to the server path as is, and the image is loaded with
		// the same ImageOptionsHolder options that the application sets as the loader default.
		imageLoader.displayImage("http://server.example/uploadFile/userHeadImg/" + friend.getHeadImg(), holder.headImg, ImageOptionsHolder.getDisplayOptions());
		holder.nameText.setText(friend.getDisplayName());
		return view;
	}
}
