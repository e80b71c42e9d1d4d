package com.qz.liang.toumaps.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.entity.im.GroupInfo;
import com.qz.liang.toumaps.util.ImageOptionsHolder;
import com.qz.liang.toumaps.widget.img.round.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for chat history rows, one GroupInfo per row, shown with the shared chat-history
 * row layout.
 */
public class ChatHistoryAdapter extends BaseAdapter {
	private List mData = new ArrayList();
	private Context mContext = null;
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	public ChatHistoryAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * Out-of-range positions, including negatives, give null rather than throwing.
	 */
	public GroupInfo getGroupInfo(int position) {
		if ((position < mData.size()) && (position >= 0))
			return (GroupInfo) mData.get(position);
		else
			return null;
	}

	/**
	 * Copies the elements into the adapter's own list, so later changes to the passed list itself
	 * do not show until setData is called again.
	 */
	public void setData(List list) {
		this.mData.clear();
		this.mData.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	/**
	 * Returns the position, not the element; getGroupInfo gives the GroupInfo.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		ChatHistoryViewHolder chathistoryviewholder;
		if (view == null) {
			// The holder is stored as the view's tag so recycled rows skip the findViewById
			// lookups.
			chathistoryviewholder = new ChatHistoryViewHolder(this);
			view = View.inflate(mContext, R.layout.adapter_chat_history, null);
			chathistoryviewholder.avatar = (RoundedImageView) view.findViewById(R.id.riv_my);
			chathistoryviewholder.unreadView = (TextView) view.findViewById(R.id.tv_not_read);
			// The unread badge is hidden when the row is inflated and this adapter never shows it.
			chathistoryviewholder.unreadView.setVisibility(View.GONE);
			chathistoryviewholder.nameView = (TextView) view.findViewById(R.id.tv_name);
			view.setTag(chathistoryviewholder);
		} else {
			chathistoryviewholder = (ChatHistoryViewHolder) view.getTag();
		}

		GroupInfo groupinfo = (GroupInfo) mData.get(position);
		// The owner's head image path is appended to the avatar base URL.
		mImageLoader.displayImage("http://avatars.example/app/uploadFile/userHeadImg/" + groupinfo.getOwnerHeadImg(), chathistoryviewholder.avatar, ImageOptionsHolder.getDisplayOptions());
		chathistoryviewholder.nameView.setText(groupinfo.getName());
		return view;
	}
}
