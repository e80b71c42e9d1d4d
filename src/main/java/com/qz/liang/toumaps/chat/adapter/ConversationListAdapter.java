package com.qz.liang.toumaps.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.entity.im.GroupMember;
import com.qz.liang.toumaps.util.ImageOptionsHolder;
import com.qz.liang.toumaps.widget.img.round.RoundedImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Adapter for the conversation list. It reuses the chat-history row layout with GroupMember items,
 * and its list changes happen under mLock.
 */
public class ConversationListAdapter extends BaseAdapter {
	private Context mContext = null;
	private List mConversations = new ArrayList();
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private Lock mLock = new ReentrantLock();

	public ConversationListAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * Returns null when index is not below the list size.
	 */
	public GroupMember getConversation(int index) {
		GroupMember cinfo = null;
		mLock.lock();
		if (mConversations.size() > index)
			cinfo = (GroupMember) mConversations.get(index);
		mLock.unlock();
		return cinfo;
	}

	/**
	 * Here the change is announced while still holding the lock, unlike removeConversation.
	 */
	public void clear() {
		this.mLock.lock();
		this.mConversations.clear();
		notifyDataSetChanged();
		this.mLock.unlock();
	}

	public void removeConversation(GroupMember conv) {
		this.mLock.lock();
		// Removes the first entry equal to conv; if none matches, the list is unchanged but
		// observers are still notified.
		this.mConversations.remove(conv);
		this.mLock.unlock();
		notifyDataSetChanged();
	}

	public void setData(List list) {
		this.mLock.lock();
		this.mConversations.clear();
		this.mConversations.addAll(list);
		notifyDataSetChanged();
		this.mLock.unlock();
	}

	public GroupMember getConversationAt(int index) {
		GroupMember cinfo = null;
		this.mLock.lock();
		if (this.mConversations.size() > index)
			cinfo = (GroupMember) this.mConversations.get(index);
		this.mLock.unlock();
		return cinfo;
	}

	@Override
	public int getCount() {
		return mConversations.size();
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
		ConversationViewHolder cholder = null;
		if (convertView == null) {
			cholder = new ConversationViewHolder(this);
			convertView = View.inflate(this.mContext, R.layout.adapter_chat_history, null);
			cholder.avatar = (RoundedImageView) convertView.findViewById(R.id.riv_my);
			cholder.unreadView = (TextView) convertView.findViewById(R.id.tv_not_read);
			cholder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(cholder);
		} else {
			cholder = (ConversationViewHolder) convertView.getTag();
		}
		GroupMember cinfo = (GroupMember) mConversations.get(position);
		mImageLoader.displayImage("http://avatars.example/app/uploadFile/userHeadImg/" + cinfo.getAvatar(), cholder.avatar, ImageOptionsHolder.getDisplayOptions());
		// A count of 0 or less hides the badge. Above 99 the badge shows "..." so it stays short.
		int unreadCount = cinfo.getNotReadCount();
		cholder.unreadView.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
		cholder.unreadView.setText(unreadCount > 99 ? "..." : String.valueOf(unreadCount));
		cholder.nameView.setText(cinfo.getName());
		return convertView;
	}
}
