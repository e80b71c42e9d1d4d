package com.qz.liang.toumaps.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.entity.contact.ContactItem;
import com.qz.liang.toumaps.util.ImageOptionsHolder;
import com.qz.liang.toumaps.util.im.ImHelper;
import com.qz.liang.toumaps.widget.img.round.RoundedImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Grid adapter for group members. It can add an extra trailing "add" cell after the last member.
 */
public class GroupMemberAdapter extends BaseAdapter {
	private Context mContext = null;
	private List mMembers = new ArrayList();
	private boolean showAddButton = false;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private Lock mLock = new ReentrantLock();

	public GroupMemberAdapter(Context context) {
		this.mContext = context;
	}

	public int getMemberCount() {
		return this.mMembers.size();
	}

	public void setData(List list) {
		this.mLock.lock();
		this.mMembers.clear();
		this.mMembers.addAll(list);
		this.mLock.unlock();
		notifyDataSetChanged();
	}

	public void setShowAddButton(boolean b) {
		showAddButton = b;
	}

	/**
	 * The add cell takes the position equal to the member count. For example, with 3 members the
	 * count is 4 and position 3 is the add cell.
	 */
	public boolean isAddButtonPosition(int index) {
		if ((showAddButton) && (mMembers.size() == index))
			return true;
		else
			return false;
	}

	public ContactItem getMember(int index) {
		if (mMembers.size() <= index)
			return null;
		else
			return (ContactItem) mMembers.get(index);
	}

	/**
	 * Returns the adapter's own backing list, so changes made through it reach the adapter without
	 * a notify.
	 */
	public List getMembers() {
		return mMembers;
	}

	/**
	 * Returns session ids only for contacts actually added. A contact is added only if its id is
	 * not already present. Because each addition goes straight into mMembers, a repeated id within
	 * the same batch is added once.
	 */
	public List addMembers(List list) {
		List sids = new ArrayList();
		mLock.lock();
		for (ContactItem citem : (List<ContactItem>) list) {
			int id = citem.getId();
			// 已经存在于聊天的联系人，不再加一次
			for (ContactItem mitem : (List<ContactItem>) mMembers) {
				if (id == mitem.getId()) {
					// Using -1 as the marker means contacts with negative ids are never added
					// either.
					id = -1;
					break;
				}
			}
			if (id >= 0) {
				mMembers.add(citem);
				sids.add(ImHelper.buildSessionId(citem.getId()));
			}
		}
		mLock.unlock();
		notifyDataSetChanged();
		return sids;
	}

	public void removeMember(int index) {
		mLock.lock();
		if (mMembers.size() > index)
			mMembers.remove(index);
		mLock.unlock();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The add cell, when shown, adds one slot beyond the members.
		return mMembers.size() + (showAddButton ? 1 : 0);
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
		GroupMemberViewHolder cholder = null;
		if (convertView == null) {
			cholder = new GroupMemberViewHolder(this);
			convertView = View.inflate(mContext, R.layout.adapter_group_mem, null);
			cholder.userLayout = convertView.findViewById(R.id.user_layout);
			cholder.addView = convertView.findViewById(R.id.iv_add);
			cholder.avatar = (RoundedImageView) convertView.findViewById(R.id.head_img);
			cholder.nameView = (TextView) convertView.findViewById(R.id.tvName);
			convertView.setTag(cholder);
		} else {
			cholder = (GroupMemberViewHolder) convertView.getTag();
		}
		if (isAddButtonPosition(position)) {
			cholder.userLayout.setVisibility(View.GONE);
			cholder.addView.setVisibility(View.VISIBLE);
		} else {
			cholder.userLayout.setVisibility(View.VISIBLE);
			cholder.addView.setVisibility(View.GONE);
			// Reached only for positions below the member count, since the add cell is handled
			// above.
			ContactItem contact = (ContactItem) mMembers.get(position);
			mImageLoader.displayImage("http://avatars.example/app/uploadFile/userHeadImg/" + contact.getHeadImg(), cholder.avatar, ImageOptionsHolder.getDisplayOptions());
			cholder.nameView.setText(contact.getNickName());
		}
		return convertView;
	}
}
