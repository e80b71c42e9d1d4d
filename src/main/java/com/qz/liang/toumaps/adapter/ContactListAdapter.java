/*
 * Binds phone contacts, sorted and lettered by SortListAdapter, to rows with a name, a phone
 * number and one action button. The button's label and effect depend on the contact's type. The
 * button's tag carries the row's ContactItem, and the single click handler acts on that tag.
 */
package com.qz.liang.toumaps.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.business.friend.FriendRequestManager;
import com.qz.liang.toumaps.entity.contact.ContactItem;
import com.qz.liang.toumaps.entity.contact.PhoneContact;
import com.qz.liang.toumaps.util.SmsSender;
import com.qz.liang.toumaps.widget.sortlist.SortListAdapter;

import java.util.List;

/**
 * 手机通讯录适配器：type 1 已是好友，3 已注册可添加，4 未注册可短信邀请
 */
public class ContactListAdapter extends SortListAdapter implements OnClickListener {

	public ContactListAdapter(List data, Context context, boolean sort) {
		super(data, context, sort);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ContactListHolder holder;
		// Views are looked up once per new row and kept in a ContactListHolder; the button's
		// listener is also set only then.
		if (view == null) {
			holder = new ContactListHolder();
			view = View.inflate(ctx, R.layout.adapter_contact_list, null);
			view.setTag(holder);
			holder.letterText = (TextView) view.findViewById(R.id.tv_letter);
			holder.nameText = (TextView) view.findViewById(R.id.tvName);
			holder.phoneText = (TextView) view.findViewById(R.id.tv_phone);
			holder.opText = (TextView) view.findViewById(R.id.btn_op);
			holder.opText.setOnClickListener(this);
		} else {
			holder = (ContactListHolder) view.getTag();
		}
		PhoneContact pc = (PhoneContact) data.get(position);
		ContactItem item = pc.getContact();
		showLetter(holder.letterText, position);
		holder.nameText.setText(item.getNickName());
		holder.phoneText.setText(item.getPhone());
		// The tag is updated on every bind, so a recycled row's button acts on the contact now
		// shown.
		holder.opText.setTag(item);
		switch (item.getType()) {
		case 1:
			holder.opText.setText("已添加");
			holder.opText.setEnabled(false);
			break;
		case 3:
			holder.opText.setText("添加");
			holder.opText.setEnabled(true);
			break;
		// Type 4, and any type other than 1 or 3, shows an enabled invite button.
		default:
			holder.opText.setText("邀请");
			holder.opText.setEnabled(true);
			break;
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		ContactItem item = (ContactItem) v.getTag();
		// Only types 3 and 4 act; any other type does nothing on click.
		switch (item.getType()) {
		case 3:
			// 已注册：发送好友请求
			new FriendRequestManager(ctx).startAddFriend(item.getId());
			break;
		case 4:
			// 未注册：短信邀请
			SmsSender.sendSms(ctx, item.getPhone(), "我在用兔游结伴出行，你也来试试吧！");
			break;
		default:
			break;
		}
	}
}
