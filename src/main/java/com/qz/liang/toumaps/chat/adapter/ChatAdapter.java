package com.qz.liang.toumaps.chat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.entity.im.msg.TxtMsg;
import com.qz.liang.toumaps.util.ImageOptionsHolder;
import com.qz.liang.toumaps.widget.img.round.RoundedImageView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint("SimpleDateFormat")
public class ChatAdapter extends BaseAdapter {
	private Context mContext = null;
	private List mMessages = new ArrayList();
	private Lock mLock = new ReentrantLock();
	private Date mDate = new Date(0L);
	private SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private int currentUserId;

	public ChatAdapter(Context context, int currentUserId) {
		this.mContext = context;
		this.currentUserId = currentUserId;
	}

	/**
	 * With no messages this returns the current time. The lock is released on both return paths,
	 * so any new exit must unlock too.
	 */
	public long getOldestTime() {
		long oldestTime = System.currentTimeMillis();
		this.mLock.lock();
		Iterator iterator = mMessages.iterator();

		while (true) {
			if (!iterator.hasNext()) {
				this.mLock.unlock();
				return oldestTime;
			}

			TxtMsg chatmessage = (TxtMsg) iterator.next();
			if (chatmessage.getTimestamp() >= oldestTime) {
				continue;
			}

			oldestTime = chatmessage.getTimestamp();
			this.mLock.unlock();
			return oldestTime;

		}
	}

	/**
	 * A message whose getMsgId matches one already held is dropped. The check and the add happen
	 * under the lock; the change is announced only after unlocking.
	 */
	public void addMessage(TxtMsg chatmessage) {
		this.mLock.lock();
		if (hasMessage(chatmessage.getMsgId())) {
			mLock.unlock();
		} else {
			this.mMessages.add(chatmessage);
			mLock.unlock();
			notifyDataSetChanged();
		}
		return;
	}

	/**
	 * Each message is inserted at index 0, so the batch ends up reversed at the front: [a, b, c]
	 * becomes c, b, a, then the old messages.
	 */
	public void addMessages(List list) {
		this.mLock.lock();
		int i = list.size();
		for (int j = 0; j < i; j++) {
			TxtMsg message = (TxtMsg) list.get(j);
			if (!hasMessage(message.getMsgId()))
				mMessages.add(0, message);
		}

		this.mLock.unlock();
		notifyDataSetChanged();
	}

	/**
	 * Ids below 1 never count as duplicates, so such messages are always added. This does not
	 * lock; addMessage and addMessages call it while holding the lock.
	 */
	public boolean hasMessage(int id) {
		if (id >= 1) {
			Iterator iterator = mMessages.iterator();
			while (true) {
				if (iterator.hasNext()) {
					if (((TxtMsg) iterator.next()).getMsgId() != id)
						continue;
					return true;
				} else {
					break;
				}
			}
		}
		return false;
	}

	@Override
	public int getCount() {
		return mMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Every branch sets visibility and text color on both sides, because recycled rows keep
	 * whatever the previous message left.
	 */
	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		ChatViewHolder chatviewholder;
		if (view == null) {
			chatviewholder = new ChatViewHolder(this);
			view = View.inflate(mContext, R.layout.adapter_chat, null);
			chatviewholder.timeView = (TextView) view.findViewById(R.id.tv_time);
			chatviewholder.receiveLayout = view.findViewById(R.id.recv_con);
			chatviewholder.receiverAvatar = (RoundedImageView) view.findViewById(R.id.riv_sender);
			chatviewholder.receiveText = (TextView) view.findViewById(R.id.tv_recv_msg);

			chatviewholder.sendLayout = view.findViewById(R.id.my_send_con);
			chatviewholder.sendAvatar = (RoundedImageView) view.findViewById(R.id.riv_my);
			chatviewholder.sendText = (TextView) view.findViewById(R.id.tv_send_msg);
			view.setTag(chatviewholder);

		} else {
			chatviewholder = (ChatViewHolder) view.getTag();
		}

		TxtMsg chatmessage = (TxtMsg) mMessages.get(position);
		long msgTime = chatmessage.getTimestamp();
		// For the first row prevTime equals msgTime, so only the position check can show its
		// header.
		long prevTime = msgTime;
		if (position > 0)
			prevTime = ((TxtMsg) mMessages.get(position - 1)).getTimestamp();

		// show the time header only for the first message or after a gap of more than 30 seconds
		if ((position == 0) || (chatmessage.getTimestamp() - prevTime > 30000L)) {
			chatviewholder.timeView.setVisibility(View.VISIBLE);
			// One Date is reused for formatting instead of allocating per row.
			this.mDate.setTime(chatmessage.getTimestamp());
			chatviewholder.timeView.setText(mTimeFormat.format(mDate));
		} else {
			chatviewholder.timeView.setVisibility(View.GONE);
		}
		// A sendFrom equal to the current user's id marks the user's own message, shown in the
		// right-hand send layout.
		if (currentUserId == chatmessage.getSendFrom()) {
			chatviewholder.receiveLayout.setVisibility(View.GONE);
			chatviewholder.sendLayout.setVisibility(View.VISIBLE);
			this.mImageLoader.displayImage("http://avatars.example/app/uploadFile/userHeadImg/" + chatmessage.getSenderAvatar(), chatviewholder.sendAvatar, ImageOptionsHolder.getDisplayOptions());
			chatviewholder.sendText.setText(chatmessage.getContent());
			chatviewholder.sendText.setTextColor(Color.WHITE);
		} else {
			chatviewholder.sendText.setTextColor(Color.BLACK);
			chatviewholder.receiveLayout.setVisibility(View.VISIBLE);
			chatviewholder.sendLayout.setVisibility(View.GONE);
			mImageLoader.displayImage("http://avatars.example/app/uploadFile/userHeadImg/" + chatmessage.getSenderAvatar(), chatviewholder.receiverAvatar, ImageOptionsHolder.getDisplayOptions());
			chatviewholder.receiveText.setText(chatmessage.getContent());
		}
		return view;
	}
}
