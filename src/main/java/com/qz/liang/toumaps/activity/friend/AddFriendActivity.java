/*
 * Shows incoming friend requests and friend search results in one list for the logged-in account,
 * and finishes at once when no account is stored. onCreate registers reqReceiver so that pushed
 * requests reach onAddFriendRequest, then posts a request for the pending request list tagged with
 * reqListCode. onResult routes each reply by its tag: request lists go to handleFriendRequests,
 * and replies tagged searchCode go to showFriendSearchResults. Search results are checked against
 * the cached friend list so that people already added show as such. reqList is the shared request
 * list that both the server load and pushed requests feed.
 */
package com.qz.liang.toumaps.activity.friend;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.adapter.FriendAddAdapter;
import com.qz.liang.toumaps.broadcast.friend.AddFriendListener;
import com.qz.liang.toumaps.broadcast.friend.AddFriendReqReceiver;
import com.qz.liang.toumaps.broadcast.friend.FriendListChangeReceiver;
import com.qz.liang.toumaps.business.bdpush.PushHandler;
import com.qz.liang.toumaps.business.friend.FriendRequestCallback;
import com.qz.liang.toumaps.entity.ApiResponse;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.entity.contact.ContactItem;
import com.qz.liang.toumaps.entity.contact.Friend;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.util.http.HttpCallback;
import com.qz.liang.toumaps.util.http.HttpUtil;
import com.qz.liang.toumaps.widget.dialog.ToastUtil;
import com.qz.liang.toumaps.widget.dialog.TouMapsProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加好友界面
 * 
 */
public class AddFriendActivity extends Activity implements View.OnClickListener,
		AddFriendListener, FriendRequestCallback, HttpCallback {
	/**
	 * Stays null when onCreate returned early; onDestroy uses this to tell whether the receiver
	 * was ever registered.
	 */
	private UserInfo currentUser = null;
	/**
	 * Tag passed to HttpUtil.post and handed back as the sender in onResult. It is final so it can
	 * serve as a switch case label.
	 */
	private final int reqListCode = 10;
	/**
	 * Not final, so onResult matches it inside the default branch rather than as a case label.
	 */
	int searchCode = 100;
	private TouMapsProgressDialog progressDialog = null;
	private FriendAddAdapter reqAdapter = null;
	private List<ContactItem> reqList = new ArrayList<ContactItem>();

	@SuppressWarnings("unchecked")
	private List<Friend> friendList = null;
	private AddFriendReqReceiver reqReceiver = new AddFriendReqReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentUser = new AppPreferences(this).getAccount();
		// Returning here skips registerReceiver, so onDestroy must not unregister; the currentUser
		// check there relies on this.
		if (currentUser == null) {
			ToastUtil.showToast(this, getString(R.string.msg_relogin),
					Toast.LENGTH_SHORT);
			this.finish();
			return;
		}
		friendList = new AppPreferences(this).getFriends();
		reqReceiver.setListener(this);
		// The filter action is the receiver class's full name, so only broadcasts sent with that
		// exact action are delivered.
		this.registerReceiver(reqReceiver, new IntentFilter(AddFriendReqReceiver.class.getName()));
		setContentView(R.layout.activity_add_friend);
		// Only the presence of the "isFriend" key matters; its value is ignored.
		if (this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey("isFriend")) {
			TextView tv = (TextView) this.findViewById(R.id.tvTitle);
			tv.setText(this.getResources().getString(R.string.find_friend));
		} else {
			TextView tv = (TextView) this.findViewById(R.id.tvTitle);
			tv.setText(this.getResources().getString(R.string.add_friend));
		}
		EditText et = (EditText) this.findViewById(R.id.et_search);
		et.addTextChangedListener(new SearchTextWatcher(this));
		
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.fun_add_contact).setOnClickListener(this);
		
		reqAdapter = new FriendAddAdapter(this);
		reqAdapter.setListener(this);
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(reqAdapter);
		
		progressDialog = new TouMapsProgressDialog(this);
		// onResult dismisses this dialog on any reply, whether it succeeded or not.
		progressDialog.show();
		// 加载请求加好友的列表
		List<BasicNameValuePair> nbs = new ArrayList<BasicNameValuePair>();
		nbs.add(new BasicNameValuePair("key", currentUser.getKey()));
		HttpUtil.post("http://server.example/qz/phone/friend/getFriendReqList", nbs, reqListCode, this);
	}

	/**
	 * 处理好友请求列表
	 * 
	 * @param response
	 */
	private void handleFriendRequests(ApiResponse response){
		JSONArray bodyArray = response.getBodyArray();
		// A missing body array leaves reqList and the adapter as they were.
		if (bodyArray == null)
			return;
		int len = bodyArray.length();
		ContactItem item = null;
		JSONObject obj = null;

		// Cleared first so a reload replaces the list instead of appending to it.
		reqList.clear();
		for (int i = 0; i < len; i++) {
			try {
				// A malformed entry is caught and skipped while the rest are still added; for
				// example, an entry without "msg" is dropped.
				obj = bodyArray.getJSONObject(i);
				// type, 存放申请状态.
				item = new ContactItem(obj.getInt("id"), 0,
						obj.getString("nickName"), obj.getString("msg"), "",
						obj.getString("headImg"), obj.getInt("state"));

				reqList.add(item);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		reqAdapter.setItems(reqList);
	}

	// 展示搜索好友的结果
	private void showFriendSearchResults(ApiResponse response){
		JSONArray bodyArray = response.getBodyArray();
		if(bodyArray==null){
			return;
		}
		List<ContactItem> contacts = new ArrayList<ContactItem>();
		JSONObject obj = null;
		int len = bodyArray.length();
		for (int i = 0; i < len; i++) {
			try {
				obj = bodyArray.getJSONObject(i);
				// Every result starts as type 3, and the loop below switches matched friends to 1,
				// the same two values the phone contact screen uses.
				contacts.add(new ContactItem(obj.getInt("id"),obj.getInt("account"),obj.getString("nickName"),"","",obj.getString("headImg"),3));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
			int id;
			// Matches on id against every cached friend, and copies the friend's display name and
			// head image over the server values.
			for(ContactItem con:contacts){
			id=con.getId();
			//循环查询朋友列表,如果有此号码就设置为已经添加
			for(Friend friend:friendList){
				if(friend.getId()==id){
					con.setType(1);
					con.setNickName(friend.getDisplayName());
					con.setHeadImg(friend.getHeadImg());
					break;
				}
			}
		}
		// Replaces the shown items but leaves reqList alone, so a later pushed request calls
		// setItems(reqList) and brings the request list back.
		reqAdapter.setItems(contacts);
		
	}
	
	@Override
	public void onRequestSent() {
		//TODO 在好友请求已发送的响应中做点事情
	}

	@Override
	public void onAccepted(int reqId) {
		// 同意添加好友请求以后，清除好友缓存并更新一下好友列表
		new AppPreferences(this).clearFriends();
		FriendListChangeReceiver.sendFriendListChange(this,true,-1);
	}

	@Override
	public void onAddFriendRequest(ContactItem item) {
		int id = item.getId();
		// Deduplicates by id so that a request pushed twice appears only once.
		boolean exists = false;
		for (ContactItem req : reqList) {
			if (req.getId() == id) {
				exists = true;
				break;
			}
		}
		if (!exists) {
			reqList.add(item);
			reqAdapter.setItems(reqList);
		}
	}

	@Override
	public void onResult(Object sender, String data) {
		// The sender is the Integer tag that was given to HttpUtil.post.
		int taskCode = (Integer) sender;
		ApiResponse response = ApiResponse.parse(data);
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (response == null) {
			// An unparsable reply gets an error toast for every request except the initial request
			// list load, which fails silently.
			if(taskCode != reqListCode)
			{
				ToastUtil.showToast(this, getString(R.string.req_fail_try_again), Toast.LENGTH_SHORT);
			}
			return;
		}
		// 判断用户状态。
		if (response.isLoginInvalid()) {
			ToastUtil.showToast(this, getString(R.string.msg_relogin),
					Toast.LENGTH_SHORT);
			return;
		}
		switch (taskCode) {
			case reqListCode:
				handleFriendRequests(response);
				break;
			default:
				if(taskCode==searchCode)
				showFriendSearchResults(response);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fun_add_contact:
			this.startActivity(new Intent(this,PhoneContactsActivity.class));
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (currentUser != null)
			unregisterReceiver(reqReceiver);
		super.onDestroy();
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

	@Override
	protected void onStart() {
		super.onStart();
		// Clears push notification 1 whenever this screen comes to the front.
		PushHandler.cancelNotification(this, 1);
	}
}
