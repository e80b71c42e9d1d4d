/*
 * Friend list screen: shows friends in a sortable list whose first row is a header, starting from
 * the list cached in AppPreferences and asking the server only when that list is empty. A long
 * press opens a remark or delete menu; each choice posts a request, and onResult routes the reply
 * by request tag to its handler. Each successful change is saved back to preferences. A broadcast
 * receiver either reloads the list from the server or drops one friend locally. Reloads that
 * arrive while the fragment is paused are deferred to onResume through needRefresh.
 */
package com.qz.liang.toumaps.fragment.friend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.adapter.FriendListAdapter;
import com.qz.liang.toumaps.activity.friend.AddFriendActivity;
import com.qz.liang.toumaps.activity.im.ChatActivity;
import com.qz.liang.toumaps.activity.im.ChatGroupListActivity;
import com.qz.liang.toumaps.broadcast.friend.FriendListChangeReceiver;
import com.qz.liang.toumaps.broadcast.friend.FriendListListener;
import com.qz.liang.toumaps.business.bdpush.PushHandler;
import com.qz.liang.toumaps.entity.ApiResponse;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.entity.contact.Friend;
import com.qz.liang.toumaps.entity.status.MenuItem;
import com.qz.liang.toumaps.fragment.LoginCheckFragment;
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
import com.qz.liang.toumaps.widget.menu.FriendListTitleMenu;
import com.qz.liang.toumaps.widget.sortlist.SortListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友列表
 */
@SuppressLint("UseSparseArrays")
public class FriendListFragment extends LoginCheckFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, FriendListListener,
		HttpCallback, OnComDialogListener,
		RemarkFriendDialog.OnRemarkDlgListener,
		TextMenuDialog.OnTextMenuDialogClickListener {
	private View rootView = null;
	private SortListView friendListView = null;
	/**
	 * Menu item codes given to MenuItem in onItemLongClick and matched in OnClick.
	 */
	private final int ACTION_REMARK = 0;
	private final int ACTION_DELETE = 1;
	/**
	 * Holds Friend objects shared with the adapter through reflashData; list index is one less
	 * than the view position because of the header row.
	 */
	private List friendList = null;
	/**
	 * Request tags handed to HttpUtil.post and returned as reqTag in onResult.
	 */
	private final int REQ_GET_FRIENDS = 101;
	private final int REQ_REMARK = 102;
	private final int REQ_DELETE = 103;
	private FriendListAdapter adapter = null;
	/**
	 * Remark text awaiting the server reply, keyed by boxed friend id; each entry is removed when
	 * a reply for that id arrives.
	 */
	private Map remarkMap = new HashMap();
	/**
	 * Set by the long-press handler and read later by the remark and delete actions, so those must
	 * follow a long press.
	 */
	private Friend selectedFriend = null;
	private ComDialog confirmDialog = null;
	private FriendListChangeReceiver friendChangeReceiver = new FriendListChangeReceiver();
	/**
	 * paused follows onPause/onResume; needRefresh records a server reload requested while paused.
	 */
	private boolean needRefresh = false, paused = false;

	public FriendListFragment() {
		super();
	}

	/**
	 * The login-invalid check runs only once the body is a JSON array. Parsed entries replace the
	 * list's contents, and the list is saved and shown. Example: if the second entry lacks
	 * headImg, the first friend already added is dropped by the catch, and an empty list is saved
	 * and displayed.
	 */
	private void handleFriendListResponse(String result) {
		ApiResponse resp = ApiResponse.parse(result);
		if (null != resp) {
			JSONArray friends = resp.getBodyArray();
			if (null != friends) {
				if (resp.isLoginInvalid()) {
					ToastUtil.showToast(getActivity(),
							getString(R.string.msg_relogin), Toast.LENGTH_SHORT);
					return;
				}
				Friend friend = null;
				JSONObject temp = null;
				int len = friends.length();
				// Clearing first makes the server result replace the cached list instead of
				// appending to it.
				friendList.clear();
				try {
					for (int i = 0; i < len; ++i) {
						temp = friends.getJSONObject(i);
						friend = new Friend(temp.getInt("id"),
								temp.getInt("account"), "",
								temp.getString("nickName"), 0,
								temp.getString("headImg"),
								temp.getString("remarkName"));
						friendList.add(friend);
					}
				} catch (Exception e) {
					e.printStackTrace();
					friendList.clear();
					ToastUtil.showToast(getActivity(),
							getString(R.string.req_fail_try_again),
							Toast.LENGTH_SHORT);
				}
				new AppPreferences(getActivity()).saveFriends(friendList);
				adapter.reflashData(friendList, true);
				return;
			}
		}
		// Reached when the response cannot be parsed or its body is not an array.
		ToastUtil.showToast(getActivity(),
				getString(R.string.req_fail_try_again), Toast.LENGTH_SHORT);
	}

	/**
	 * Posts a request only when the list is empty; a non-empty list is just redisplayed. Nothing
	 * happens without a saved account. Callers force a fetch by clearing the list first.
	 */
	private void loadFriends() {
		UserInfo account = getUser();
		if (null != account) {
			if (friendList.size() < 1) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("key", account.getKey()));
				HttpUtil.post("http://server.travelguide.example/app/phone/friend/getFriendList",
						params, REQ_GET_FRIENDS, this);
			} else {
				adapter.reflashData(friendList, true);
			}
		}
	}

	/**
	 * The id in the reply picks which pending remark to apply. A reply whose id has no pending
	 * entry is ignored without a message.
	 */
	private void handleRemarkResponse(String result) {
		ApiResponse resp = ApiResponse.parse(result);
		if (null != resp) {
			JSONObject obj = resp.getBodyObject();
			if (null != obj) {
				if (resp.isLoginInvalid()) {
					ToastUtil.showToast(getActivity(),
							getString(R.string.msg_relogin), Toast.LENGTH_SHORT);
					return;
				}
				int id = 0;
				try {
					id = obj.getInt("id");
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				// The int id is autoboxed to Integer, matching the keys stored by OnRemarkDlgStr.
				if (remarkMap.containsKey(id)) {
					// Removed before checking success, so a failed remark does not stay pending.
					String newRemark = (String) remarkMap.remove(id);
					if (resp.isSuccess()) {
						Iterator it = friendList.iterator();
						Friend temp = null;
						while (it.hasNext()) {
							temp = (Friend) it.next();
							if (temp.getId() == id) {
								temp.setRemarkName(newRemark);
								adapter.notifyDataSetChanged();
								break;
							}
						}
						// Saved even when no friend in the list matched the id.
						new AppPreferences(getActivity()).saveFriends(friendList);
						return;
					} else {
						ToastUtil.showToast(getActivity(),
								getString(R.string.msg_modify_fail),
								Toast.LENGTH_SHORT);
					}
				}
				return;
			}
		}
		ToastUtil.showToast(getActivity(),
				getString(R.string.req_fail_try_again), Toast.LENGTH_SHORT);
	}

	/**
	 * Handles the long-press menu choice for selectedFriend. The confirm dialog is built once,
	 * then reused with only its text updated.
	 */
	@Override
	public void OnClick(com.qz.liang.toumaps.entity.status.MenuItem item) {
		int code = item.getCode();
		RemarkFriendDialog remarkDlg = null;
		switch (code) {
		case ACTION_REMARK:
			remarkDlg = new RemarkFriendDialog(getActivity());
			remarkDlg.setListener(this);
			// Pre-fills the dialog with the friend's current display name.
			remarkDlg.setText(selectedFriend.getDisplayName());
			remarkDlg.show();
			break;
		case ACTION_DELETE:
			if (null == confirmDialog) {
				confirmDialog = new ComDialog(getActivity());
				confirmDialog.setListener(this);
				confirmDialog.setNegtImg(R.drawable.ic_smile);
				confirmDialog.setNetStrColor(Color.parseColor("#00ADA7"));
				confirmDialog.setPostImg(R.drawable.ic_sad);
				confirmDialog.setPostStrColor(Color.parseColor("#9FA0A0"));
			}
			confirmDialog.setText("确定删除【" + selectedFriend.getDisplayName()
					+ "】码?");
			confirmDialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Stores the trimmed remark under the friend's id before posting, so the reply can apply it.
	 * Example: entering "  hiking pal " for id 7 stores "hiking pal" under 7 and sends name=hiking
	 * pal.
	 */
	@Override
	public void OnRemarkDlgStr(String str) {
		remarkMap.put(selectedFriend.getId(), str.trim());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Relies on a saved account being present.
		params.add(new BasicNameValuePair("key", getUser().getKey()));
		params.add(new BasicNameValuePair("id", String.valueOf(selectedFriend
				.getId())));
		params.add(new BasicNameValuePair("name", str.trim()));
		HttpUtil.post("http://server.travelguide.example/app/phone/friend/remark", params,
				REQ_REMARK, this);
	}

	/**
	 * Emptying the list makes the next loadFriends fetch from the server instead of reusing cached
	 * data.
	 */
	@Override
	public void onUserLoaded(UserInfo user) {
		friendList.clear();
	}

	@Override
	public void onResult(Object reqTag, String result) {
		// The tag is the boxed int constant passed to HttpUtil.post; unknown tags are ignored.
		switch ((Integer) reqTag) {
		case REQ_GET_FRIENDS:
			handleFriendListResponse(result);
			break;
		case REQ_REMARK:
			handleRemarkResponse(result);
			break;
		case REQ_DELETE:
			handleDeleteResponse(result);
			break;
		default:
			break;
		}
	}

	public void handleDeleteResponse(String result) {
		ApiResponse resp = ApiResponse.parse(result);
		if (null != resp) {
			JSONObject obj = resp.getBodyObject();
			if (null != obj) {
				if (resp.isLoginInvalid()) {
					ToastUtil.showToast(getActivity(),
							getString(R.string.msg_relogin), Toast.LENGTH_SHORT);
					return;
				}
				int id = 0;
				try {
					id = obj.getInt("id");
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				if (resp.isSuccess()) {
					Friend temp = null;
					// temp is reset to null on every mismatch, so it is non-null after the loop
					// only if a friend with the id was found.
					Iterator it = friendList.iterator();
					while (it.hasNext()) {
						temp = (Friend) it.next();
						if (temp.getId() == id) {
							break;
						} else {
							temp = null;
						}
					}
					if (null != temp) {
						friendList.remove(temp);
						ToastUtil.showToast(
								getActivity(),
								"成功删除【" + temp.getDisplayName() + "】",
								Toast.LENGTH_SHORT);
					}
					// The adapter is notified and the list saved even when no friend was removed.
					adapter.notifyDataSetChanged();
					new AppPreferences(getActivity()).saveFriends(friendList);
					return;
				} else {
					ToastUtil.showToast(getActivity(),
							getString(R.string.msg_del_fail),
							Toast.LENGTH_SHORT);
				}
				return;
			}
		}
		ToastUtil.showToast(getActivity(),
				getString(R.string.req_fail_try_again), Toast.LENGTH_SHORT);
	}

	@Override
	public void onFriendListChanged(boolean needQueryServer, int friendId) {
		if (needQueryServer) {
			if (paused) {
				// Deferred so onResume performs the reload.
				needRefresh = true;
			} else {
				// The list is cleared and shown empty first, so that loadFriends' size check sends
				// the request.
				friendList.clear();
				adapter.reflashData(friendList, false);
				loadFriends();
			}
		} else {
			Friend temp = null;
			Iterator it = friendList.iterator();
			while (it.hasNext()) {
				temp = (Friend) it.next();
				if (temp.getId() == friendId) {
					break;
				} else {
					temp = null;
				}
			}
			if (null != temp) {
				friendList.remove(temp);
				adapter.reflashData(friendList, true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		FragmentActivity act = getActivity();
		if (checkLogin()) {
			switch (v.getId()) {
			case R.id.friend_menu:
				FriendListTitleMenu menu = new FriendListTitleMenu(act);
				menu.setQrViewAnchor(rootView.findViewById(R.id.con_title_bar));
				menu.showAsDropDown(rootView.findViewById(R.id.friend_menu));
				break;
			case R.id.head_item_new_friend:
				startActivity(new Intent(act, AddFriendActivity.class));
				break;
			case R.id.head_item_chat_group:
				startActivity(new Intent(act, ChatGroupListActivity.class));
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onComDialogResp(ComDialog dialog, Object tag, int action) {
		// Only STATE_OK sends the delete; it uses whichever friend is selected when the dialog is
		// answered.
		if (action == ComDialog.STATE_OK) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("key", getUser().getKey()));
			params.add(new BasicNameValuePair("id", String
					.valueOf(selectedFriend.getId())));
			HttpUtil.post("http://server.travelguide.example/app/phone/friend/delFriend",
					params, REQ_DELETE, this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_friend_list, null);
		friendListView = (SortListView) rootView.findViewById(R.id.sortListView);
		friendListView.setSortBarGravity(Gravity.RIGHT);
		Context act = getActivity();
		View head = View.inflate(act, R.layout.head_friend_list, null);
		head.findViewById(R.id.head_item_new_friend).setOnClickListener(this);
		head.findViewById(R.id.head_item_chat_group).setOnClickListener(this);
		// The header takes position 0, which is why the item handlers skip 0 and subtract one.
		friendListView.getListView().addHeaderView(head);
		adapter = new FriendListAdapter(null, act, true);
		friendListView.setAdapter(adapter);
		friendListView.setListener(adapter);
		friendListView.setOnItemClickListener(this);
		friendListView.setOnItemLongClickListener(this);
		rootView.findViewById(R.id.friend_menu).setOnClickListener(this);
		friendList = new AppPreferences(act).getFriends();
		friendChangeReceiver.setListener(this);
		// The receiver listens for the action named after the FriendListChangeReceiver class and
		// stays registered with the activity until onDestroy.
		act.registerReceiver(friendChangeReceiver, new IntentFilter(
				FriendListChangeReceiver.class.getName()));
		// An empty list is loaded by onResume, which always follows.
		if (friendList.size() > 0) {
			// With a non-empty cache, loadFriends sends no request and only hands the list to the
			// adapter.
			loadFriends();
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(friendChangeReceiver);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position != 0) {
			Friend friend = (Friend) friendList.get(position - 1);
			startActivity(ChatActivity.newIntent(getActivity(),
					ImHelper.buildSessionId(friend.getId()),
					friend.getDisplayName()));
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (position != 0) {
			selectedFriend = (Friend) friendList.get(position - 1);
			TextMenuDialog textMenuDlg = new TextMenuDialog(getActivity());
			List menus = new ArrayList();
			// Codes match the cases in OnClick.
			menus.add(new MenuItem(ACTION_REMARK, getString(R.string.remark)));
			menus.add(new MenuItem(ACTION_DELETE, getString(R.string.delete)));
			textMenuDlg.setItems(menus);
			textMenuDlg.setListener(this);
			textMenuDlg.show();
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;
		if (needRefresh || friendList.size() < 1) {
			friendList.clear();
			adapter.reflashData(friendList, false);
			loadFriends();
			needRefresh = false;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Cancels the push notification with id 2 each time the fragment starts.
		PushHandler.cancelNotification(getActivity(), 2);
	}
}
