/*
 * Lists the phone's address-book contacts and marks which of them are registered users or already
 * friends. ContactQueryHandler loads contacts asynchronously and calls onContactsLoaded, which
 * posts every phone number to the server. onResult gives each returned phone match its server id
 * and type 3, then raises to type 1 any of those whose id is in the cached friend list, and hands
 * the list to the adapter. The progress dialog stays up from onCreate until the reply arrives or
 * the contact list turns out to be empty.
 */
package com.qz.liang.toumaps.activity.friend;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.adapter.ContactListAdapter;
import com.qz.liang.toumaps.business.contact.ContactQueryCallback;
import com.qz.liang.toumaps.business.contact.ContactQueryHandler;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.entity.ApiResponse;
import com.qz.liang.toumaps.entity.contact.Friend;
import com.qz.liang.toumaps.entity.contact.PhoneContact;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.util.http.HttpCallback;
import com.qz.liang.toumaps.util.http.HttpUtil;
import com.qz.liang.toumaps.widget.dialog.ToastUtil;
import com.qz.liang.toumaps.widget.dialog.TouMapsProgressDialog;
import com.qz.liang.toumaps.widget.sortlist.SortListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 手机通讯录
 * 
 */
public class PhoneContactsActivity extends Activity implements View.OnClickListener,
		ContactQueryCallback, HttpCallback {
	private ContactQueryHandler contactsLoader = null;
	private ContactListAdapter contactsAdapter = null;
	private UserInfo currentUser = null;
	private TouMapsProgressDialog progressDialog = null;

	@SuppressWarnings("unchecked")
	private List<PhoneContact> contacts = null;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_contacts);
		TextView tv=(TextView)this.findViewById(R.id.tvTitle);
		tv.setText(this.getResources().getString(R.string.view_contacts));
		contactsAdapter = new ContactListAdapter(null,this,true);	
		SortListView sortListView = (SortListView) this.findViewById(R.id.listview);
		sortListView.setBackgroundColor(Color.parseColor("#DCDDDD"));
		sortListView.setAdapter(contactsAdapter);
		sortListView.setSortBarGravity(Gravity.RIGHT);
		sortListView.setListener(contactsAdapter);
		// The account is read only after the layout is set up; onContactsLoaded uses its key.
		currentUser = new AppPreferences(this).getAccount();
		// 初始化顶部
		findViewById(R.id.back).setOnClickListener(this);
		progressDialog = new TouMapsProgressDialog(this);
		progressDialog.show();
		// 初始化本地联系人。
		contactsLoader = new ContactQueryHandler(this);
		contactsLoader.setCallback(this);
		// Returns before loading finishes; the results arrive later in onContactsLoaded.
		contactsLoader.loadContacts(); // 异步加载
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onContactsLoaded(@SuppressWarnings("rawtypes") List contacts) {
		// Kept so that onResult can match the server's phone numbers against these same objects.
		this.contacts = contacts;

		// With no contacts, no request is sent and the list stays empty.
		if (contacts.size() < 1) {
			progressDialog.dismiss();
			return;
		}
		// 发送查询请求。
		List<BasicNameValuePair> nbs = new ArrayList<BasicNameValuePair>();
		nbs.add(new BasicNameValuePair("key", currentUser.getKey()));
		// Repeats the "p" parameter once per contact; for example, three contacts send key plus
		// three p values.
		for (PhoneContact pc : this.contacts) {
			nbs.add(new BasicNameValuePair("p",pc.getContact().getPhone()));
		}
		// The tag is null because this screen sends only one kind of request.
		HttpUtil.post("https://server.example/qz/phone/friend/checkPhoneIsReg", nbs, null, this);
	}

	@Override
	public void onResult(Object sender, String data) {
		// 对返回的服务器数据处理。
		ApiResponse response = ApiResponse.parse(data);
		if (response != null) {
			JSONArray bodyArray = response.getBodyArray();
			if (bodyArray != null) {
				int len = bodyArray.length();
				JSONObject obj = null;
				for (int i = 0; i < len; i++) {
					try {
						obj = bodyArray.getJSONObject(i);
						String phone = obj.getString("phone");
						for (PhoneContact pc : contacts) {
							// Exact string equality, so each contact with this number is updated,
							// and a number formatted differently on the phone does not match.
							if (pc.getContact().getPhone().equals(phone)) {
								// 此电话号码对应一个名字。
								pc.getContact().setId(obj.getInt("id"));
								// Type 3 marks a registered user who is not yet a friend.
								pc.getContact().setType(3);
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				
				//设置已经添加好友
				AppPreferences p=new AppPreferences(this);
				List<Friend> friends=p.getFriends();
				int id;
				// Only contacts marked 3 above can become 1, and only when their server id appears
				// in the cached friends.
				for (PhoneContact pc : contacts) {
					id=pc.getContact().getId();
					for(Friend f:friends){
						if(pc.getContact().getType()==3 && f.getId()==id){
							pc.getContact().setType(1);
						}
					}
				}
				contactsAdapter.reflashData(contacts, true);
				progressDialog.dismiss();
				return;
			}
		}

		// Shown when the reply cannot be parsed or has no body array; the list is left unfilled.
		ToastUtil.showToast(this, "获取列表失败", Toast.LENGTH_SHORT);
		progressDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
