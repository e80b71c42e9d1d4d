/*
 * Shows the user's friends in a sortable list whose header row links to the new-friend and
 * chat-group screens. Friends come from the preferences cache, or from the server when the cache
 * is empty, and a server load is written back to the cache. A long press stores selectedFriend and
 * offers remark or delete; each choice posts a tagged request, and onResult hands the reply to the
 * matching handler, which updates friends, the adapter and the cache. A FriendListChangeReceiver
 * reports added friends, which trigger a reload either at once or on the next resume if the screen
 * is paused, and removed friends, which are dropped locally.
 */
package com.qz.liang.toumaps.activity.friend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.activity.im.ChatActivity;
import com.qz.liang.toumaps.activity.im.ChatGroupListActivity;
import com.qz.liang.toumaps.adapter.FriendListAdapter;
import com.qz.liang.toumaps.broadcast.friend.FriendListChangeReceiver;
import com.qz.liang.toumaps.broadcast.friend.FriendListListener;
import com.qz.liang.toumaps.business.bdpush.PushHandler;
import com.qz.liang.toumaps.entity.ApiResponse;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.entity.contact.Friend;
import com.qz.liang.toumaps.entity.status.MenuItem;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.util.http.HttpCallback;
import com.qz.liang.toumaps.util.http.HttpUtil;
import com.qz.liang.toumaps.util.im.ImHelper;
import com.qz.liang.toumaps.widget.dialog.ComDialog;
import com.qz.liang.toumaps.widget.dialog.OnComDialogListener;
import com.qz.liang.toumaps.widget.dialog.RemarkFriendDialog;
import com.qz.liang.toumaps.widget.dialog.RemarkFriendDialog.OnRemarkDlgListener;
import com.qz.liang.toumaps.widget.dialog.TextMenuDialog;
import com.qz.liang.toumaps.widget.dialog.TextMenuDialog.OnTextMenuDialogClickListener;
import com.qz.liang.toumaps.widget.dialog.ToastUtil;
import com.qz.liang.toumaps.widget.dialog.TouMapsProgressDialog;
import com.qz.liang.toumaps.widget.menu.FriendListTitleMenu;
import com.qz.liang.toumaps.widget.sortlist.SortListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人列表
 * 
 */
@SuppressLint("UseSparseArrays")
public class FriendListActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, FriendListListener,
		HttpCallback, OnComDialogListener, OnRemarkDlgListener, OnTextMenuDialogClickListener {

	private SortListView friendListView = null;
	private final int typeHeader = 0, typeFriend = 1;
	private UserInfo currentUser = null;
	@SuppressWarnings("unchecked")
	private List<Friend> friends = null;
	/**
	 * These three tags are handed back by HttpUtil as the sender in onResult and select the
	 * handler there.
	 */
	private final int loadFriendsCode = 101;
	private final int remarkCode = 102;
	private final int deleteCode = 103;
	private TouMapsProgressDialog progressDialog = null;
	private FriendListAdapter friendAdapter = null;
	@SuppressWarnings("unchecked")
	private Map<Integer, String> pendingRemarks = new HashMap<Integer, String>();
	/**
	 * Set on a long press and read later by the menu, the remark dialog and the delete
	 * confirmation. It keeps its value until the next long press.
	 */
	private Friend selectedFriend = null;
	/**
	 * Created once on first delete and reused afterwards; its text is reset on every use.
	 */
	private ComDialog deleteDialog = null;
	private FriendListChangeReceiver changeReceiver = new FriendListChangeReceiver();
	/**
	 * Set while paused when an add arrives, and consumed in onResume.
	 */
	private boolean refreshPending = false;
	private boolean paused = false;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentUser = new AppPreferences(this).getAccount();
		if (currentUser == null) {
			ToastUtil.showToast(this, getString(R.string.msg_relogin),
					Toast.LENGTH_SHORT);
			this.finish();
			return;
		}
		setContentView(R.layout.activity_friend_list);
		TextView tv=(TextView)this.findViewById(R.id.tvTitle);
		tv.setText(this.getResources().getString(R.string.friend_book));
		friendListView = (SortListView) findViewById(R.id.sortListView);
		friendListView.setSortBarGravity(Gravity.RIGHT);
		View view = View.inflate(this, R.layout.head_friend_list, null);
		view.findViewById(R.id.head_item_new_friend).setOnClickListener(this);
		view.findViewById(R.id.head_item_chat_group).setOnClickListener(this);
		// The header takes list position 0, so friend rows start at position 1, hence the position
		// - 1 lookups below.
		friendListView.getListView().addHeaderView(view);
		// Built with no data; loadFriends fills it from the cache or from the server.
		friendAdapter = new FriendListAdapter(null,this,true);
		friendListView.setAdapter(friendAdapter);
		friendListView.setListener(friendAdapter);
		friendListView.setOnItemClickListener(this);
		friendListView.setOnItemLongClickListener(this);
		
		this.findViewById(R.id.back).setOnClickListener(this);
		this.findViewById(R.id.friend_menu).setOnClickListener(this);

		// When this cached list is non-empty, loadFriends skips the network altogether.
		friends = new AppPreferences(this).getFriends();
		
		changeReceiver.setListener(this);
		this.registerReceiver(changeReceiver, new IntentFilter(FriendListChangeReceiver.class.getName()));

		loadFriends();
	}
	@Override
	protected void onDestroy() {
		if (currentUser != null)
			this.unregisterReceiver(changeReceiver);
		super.onDestroy();
	}
	private void loadFriends() {
		// An empty list means no cache, so the list is fetched; handleFriendsResponse appends to
		// this same list object.
		if(friends.size()<1){
		progressDialog = new TouMapsProgressDialog(this);
		progressDialog.show(getString(R.string.wait));
		List<BasicNameValuePair> nbs = new ArrayList<BasicNameValuePair>();
		nbs.add(new BasicNameValuePair("key", currentUser.getKey()));
		HttpUtil.post("http://server.example/qz/phone/friend/getFriendList", nbs, loadFriendsCode, this);
		}else{
			//已经加载过朋友信息了直接响应
			friendAdapter.reflashData(friends, true);
		}
	}

	private void handleFriendsResponse(String data) {
		ApiResponse response = ApiResponse.parse(data);
		// The login check runs only when a body array is present; a null reply or null array falls
		// through to the generic failure toast below.
		if (response != null) {
			JSONArray bodyArray = response.getBodyArray();
			if (bodyArray != null) {
				// 判断用户状态。
				if (response.isLoginInvalid()) {
					ToastUtil.showToast(this, getString(R.string.msg_relogin),
							Toast.LENGTH_SHORT);
					progressDialog.dismiss();
					return;
				}
				int len = bodyArray.length();
				// The try wraps the whole loop, so one bad entry clears every entry parsed so far;
				// the empty list is then still saved and shown.
				try {
					for (int i = 0; i < len; i++) {
						JSONObject obj = bodyArray.getJSONObject(i);
						// The server gives no phone or type here, so "" and 0 fill those
						// arguments.
						friends.add(new Friend(obj.getInt("id"), obj.getInt("account") ,"",obj.getString("nickName"), 0,
								obj.getString("headImg"), obj
										.getString("remarkName")));

					}
				} catch (Exception e) {
					e.printStackTrace();
					friends.clear();
					ToastUtil.showToast(this, getString(R.string.req_fail_try_again), Toast.LENGTH_SHORT);
				}
				new AppPreferences(this).saveFriends(friends);
				friendAdapter.reflashData(friends, true);
				progressDialog.dismiss();
				return;
			}
		}
		progressDialog.dismiss();
		ToastUtil.showToast(this, getString(R.string.req_fail_try_again), Toast.LENGTH_SHORT);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_item_new_friend:
			startActivity(new Intent(this, AddFriendActivity.class));
			break;
		case R.id.back:
			this.finish();
			break;
		case R.id.friend_menu:
			// 显示添加好友
			FriendListTitleMenu menu = new FriendListTitleMenu(this);
			menu.setQrViewAnchor(this.findViewById(R.id.con_title_bar));
			menu.showAsDropDown(this.findViewById(R.id.friend_menu));

			break;
		case R.id.head_item_chat_group:
			startActivity(new Intent(this, ChatGroupListActivity.class));
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 第0项为列表头
		if (position != 0) {
			// Takes the friend at position - 1 in friends and opens a chat whose session id is
			// built from that friend's id.
			Friend friend = friends.get(position - 1);
			startActivity(ChatActivity.newIntent(this, ImHelper.buildSessionId(friend.getId()), friend.getDisplayName()));
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (position != 0) {
			selectedFriend = friends.get(position - 1);
			TextMenuDialog dialog = new TextMenuDialog(this);
			List<MenuItem> items = new ArrayList<MenuItem>();
			items.add(new MenuItem(0,
					getString(R.string.remark)));
			items.add(new MenuItem(1,
					getString(R.string.delete)));
			dialog.setItems(items);
			dialog.setListener(this);
			dialog.show();
		}
		// Returns true even for the header so that the long press is consumed.
		return true;
	}

	@Override
	public void OnClick(MenuItem menu) {
		// Codes 0 (remark) and 1 (delete) match the MenuItems built in onItemLongClick.
		switch (menu.getCode()) {
		case 1:
			// 删除好友
			if (deleteDialog == null) {
				deleteDialog = new ComDialog(this);
				deleteDialog.setListener(this);
				deleteDialog.setNegtImg(R.drawable.ic_smile);
				deleteDialog.setNetStrColor(Color.parseColor("#00ADA7"));
				deleteDialog.setPostImg(R.drawable.ic_sad);
				deleteDialog.setPostStrColor(Color.parseColor("#9FA0A0"));
			}
			deleteDialog.setText("确定删除【" + selectedFriend.getDisplayName()
					+ "】码?");
			deleteDialog.show();
			break;
		case 0:
			RemarkFriendDialog rdialog = new RemarkFriendDialog(this);

			rdialog.setListener(this);
			rdialog.setText(selectedFriend.getDisplayName());
			rdialog.show();
			break;
		default:
			break;
		}

	}


	@Override
	public void onFriendListChanged(boolean isAdd, int userId) {
		if(isAdd){
			if(paused){
				//若当前窗口不处于前台，则设置标志，待下一次切入前台加载
				refreshPending = true;
			}else{
				//若当前窗口为处于前台，则立即刷新数据
				friends.clear();
				friendAdapter.reflashData(friends, false);
				loadFriends();
			}
		}else{
			Friend f = null;
			for(Friend friend : friends){
				if(friend.getId() == userId){
					f = friend;
					break;
				}
			}
			if(f != null){
				friends.remove(f);
				friendAdapter.reflashData(friends, true);
			}
		}
	}

	@Override
	public void OnRemarkDlgStr(String str) {
		// Stored before posting so the reply can find the name; the same trimmed string is sent as
		// "name".
		pendingRemarks.put(selectedFriend.getId(), str.trim());
		List<BasicNameValuePair> nbs = new ArrayList<BasicNameValuePair>();
		nbs.add(new BasicNameValuePair("key", currentUser.getKey()));
		nbs.add(new BasicNameValuePair("id", String.valueOf(selectedFriend.getId())));
		nbs.add(new BasicNameValuePair("name", str.trim()));
		HttpUtil.post("http://server.example/qz/phone/friend/remark", nbs, remarkCode, this);
	}

	@Override
	public void onResult(Object sender, String data) {
		switch ((Integer) sender) {
		case loadFriendsCode:
			//加载好友列表
			handleFriendsResponse(data);
			break;
		case remarkCode:
			//处理备注
			handleRemarkResponse(data);
			break;
		case deleteCode:
			//删除好友
			handleDeleteResponse(data);
			break;
		default:
			break;
		}

	}

	// 处理删除好友
	public void handleDeleteResponse(String data) {
		// Uses the id in the reply body rather than selectedFriend, so the friend that is removed
		// is the one the server reports.
		ApiResponse response = ApiResponse.parse(data);
		if (response != null) {
			JSONObject body = response.getBodyObject();
			if (body != null) {
				// 判断用户状态。
				if (response.isLoginInvalid()) {
					ToastUtil.showToast(this, getString(R.string.msg_relogin),
							Toast.LENGTH_SHORT);
					return;
				}
				// 取得被删除的好友id
				int reqId = 0;
				try {
					reqId = body.getInt("id");
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				// 删除成功时从列表中移除对应的好友。
				if (response.isSuccess()) {
					Friend f = null;
					for (Friend friend : friends) {
						if (friend.getId() == reqId) {
							f = friend;
							break;
						}
					}
					if (f != null) {
						friends.remove(f);
						ToastUtil.showToast(this,"成功删除【"+f.getDisplayName()+"】" , Toast.LENGTH_SHORT);
					}
					// Notifies the adapter and rewrites the cache even when no cached friend had
					// the returned id.
					friendAdapter.notifyDataSetChanged();
					new AppPreferences(this).saveFriends(friends);
					return;
				} else {
					ToastUtil.showToast(this,
							getString(R.string.msg_del_fail),
							Toast.LENGTH_SHORT);
					return;
				}
			}
		}
		// Reached only when the reply or its body object is missing.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		ToastUtil.showToast(this, getString(R.string.req_fail_try_again), Toast.LENGTH_SHORT);
	}

	// 处理备注
	public void handleRemarkResponse(String data) {
		ApiResponse response = ApiResponse.parse(data);
		if (response != null) {
			JSONObject body = response.getBodyObject();
			if (body != null) {
				// 判断用户状态。
				if (response.isLoginInvalid()) {
					ToastUtil.showToast(this, getString(R.string.msg_relogin),
							Toast.LENGTH_SHORT);
					return;
				}
				// 取得当前请求的备注对应的好友id
				int reqId = 0;
				try {
					reqId = body.getInt("id");
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}

				// A remark is applied only if one is pending for the echoed id, and the entry is
				// removed whether the server accepted it or not.
				if (pendingRemarks.containsKey(reqId)) {
					// 取得申请备注的备注字符串
					String remarkName = pendingRemarks.remove(reqId);

					// 修改备注成功时更新对应的好友。
					if (response.isSuccess()) {
						for (Friend friend : friends) {
							if (friend.getId() == reqId) {
								friend.setRemarkName(remarkName);
								friendAdapter.notifyDataSetChanged();
								break;
							}
						}
						new AppPreferences(this).saveFriends(friends);
					} else {
						ToastUtil.showToast(this,
								getString(R.string.msg_modify_fail),
								Toast.LENGTH_SHORT);
					}
				}
				return;
			}
		}

		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		ToastUtil.showToast(this, getString(R.string.req_fail_try_again), Toast.LENGTH_SHORT);
	}

	@Override
	public void onComDialogResp(ComDialog dialog, Object tag, int result) {
		// Any result other than STATE_OK closes the dialog without sending anything.
		if (result == ComDialog.STATE_OK) {
			// 发送删除好友请求
			List<BasicNameValuePair> nbs = new ArrayList<BasicNameValuePair>();
			nbs.add(new BasicNameValuePair("key", currentUser.getKey()));
			nbs.add(new BasicNameValuePair("id", String.valueOf(selectedFriend.getId())));
			HttpUtil.post("http://server.example/qz/phone/friend/delFriend", nbs, deleteCode, this);
		}

	}

	@Override
	protected void onPause() {
		// Set before super so that adds broadcast from now on are deferred to onResume.
		paused = true;
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		// A deferred add reloads here: clearing friends forces loadFriends to fetch from the
		// server.
		if(refreshPending){
			friends.clear();
			friendAdapter.reflashData(friends, false);
			loadFriends();
			refreshPending = false;
		}
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onStart() {
		super.onStart();

		// Clears push notification 2 whenever the friend list comes to the front.
		PushHandler.cancelNotification(this, 2);
	}
}
