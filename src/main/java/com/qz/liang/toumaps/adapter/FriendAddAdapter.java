/*
 * Shows friend requests and user search results as rows with a head image, name, remark and one
 * action button whose state follows each item's type. Button clicks go to FriendRequestManager,
 * which reports back through this adapter's FriendRequestCallback methods. The adapter updates
 * accepted rows and forwards both callbacks to the listener set by setListener.
 */
package com.qz.liang.toumaps.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.business.friend.FriendRequestCallback;
import com.qz.liang.toumaps.business.friend.FriendRequestManager;
import com.qz.liang.toumaps.entity.contact.ContactItem;
import com.qz.liang.toumaps.util.ImageOptionsHolder;

import java.util.List;

/**
 * 好友请求和搜索结果的适配器。type: 0 待同意的请求，1 已是好友，3 可添加的用户
 */
public class FriendAddAdapter extends BaseAdapter implements OnClickListener, FriendRequestCallback {
	private Context context = null;
	private List<ContactItem> items = null;
	private FriendRequestCallback listener = null;
	private FriendRequestManager requestManager = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/** 正在同意的请求 */
	private ContactItem acceptingItem = null;

	/**
	 * The manager's callback is this adapter, so results come here first and then reach the
	 * outside listener.
	 */
	public FriendAddAdapter(Context context) {
		this.context = context;
		requestManager = new FriendRequestManager(context);
		requestManager.setCallback(this);
	}

	public void setListener(FriendRequestCallback listener) {
		this.listener = listener;
	}

	public void setItems(List<ContactItem> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list, before setItems is called, shows no rows.
		return items == null ? 0 : items.size();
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
		FriendAddHolder holder;
		if (view == null) {
			holder = new FriendAddHolder();
			view = View.inflate(context, R.layout.adapter_friend_add, null);
			view.setTag(holder);
			holder.headImg = (ImageView) view.findViewById(R.id.head_img);
			holder.nameText = (TextView) view.findViewById(R.id.tvName);
			holder.msgText = (TextView) view.findViewById(R.id.tv_msg);
			holder.opText = (TextView) view.findViewById(R.id.btn_op);
			holder.opText.setOnClickListener(this);
		} else {
			holder = (FriendAddHolder) view.getTag();
		}
		ContactItem item = items.get(i);
		// The button's tag is rebound on every call, so a recycled row acts on the item now at
		// that position.
		holder.opText.setTag(item);
		imageLoader.displayImage("http://server.example/uploadFile/userHeadImg/" + item.getHeadImg(), holder.headImg, ImageOptionsHolder.getDisplayOptions());
		holder.nameText.setText(item.getNickName());
		holder.msgText.setText(item.getRemarkName());
		switch (item.getType()) {
		case 0:
			holder.opText.setText("接受");
			holder.opText.setEnabled(true);
			break;
		case 3:
			holder.opText.setText("添加");
			holder.opText.setEnabled(true);
			break;
		// Type 1, and any type other than 0 or 3, gets a disabled button.
		default:
			holder.opText.setText("已添加");
			holder.opText.setEnabled(false);
			break;
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		ContactItem item = (ContactItem) v.getTag();
		switch (item.getType()) {
		case 0:
			// 同意好友请求
			acceptingItem = item;
			requestManager.agreeFriend(item.getId());
			break;
		case 3:
			// 发送好友请求
			requestManager.startAddFriend(item.getId());
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestSent() {
		if (listener != null) {
			listener.onRequestSent();
		}
	}

	@Override
	public void onAccepted(int friendId) {
		// Setting type 1 makes the next getView show the row as added, with its button disabled.
		// The field is cleared, so a later onAccepted with no pending accept changes no row.
		if (acceptingItem != null) {
			acceptingItem.setType(1);
			acceptingItem = null;
			this.notifyDataSetChanged();
		}
		if (listener != null) {
			listener.onAccepted(friendId);
		}
	}
}
