/*
 * Shows a chat group's members in a grid and lets the user leave the group, or disband it if they
 * own it. onCreate checks the intent extras, wires the views and dialogs, shows a progress dialog
 * and starts GroupMemberLoader. The loader answers through onMembersLoaded, which closes the
 * progress dialog, works out isOwner and fills the adapter. Only the owner gets the add cell,
 * long-press removal and the disband option. The member picker's result comes back in
 * onActivityResult as a JSON array that is turned into ContactItems. The quit dialog's answer goes
 * to onComDialogResp, which hands the server request to a listener and closes the activity at
 * once.
 */
package com.qz.liang.toumaps.activity.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.activity.friend.SelectFriendActivity;
import com.qz.liang.toumaps.business.message.GroupMemberLoader;
import com.qz.liang.toumaps.business.message.MemberLoadedCallback;
import com.qz.liang.toumaps.business.message.NotifyToggleListener;
import com.qz.liang.toumaps.chat.adapter.GroupMemberAdapter;
import com.qz.liang.toumaps.entity.contact.ContactItem;
import com.qz.liang.toumaps.entity.contact.Friend;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.util.IntentExtras;
import com.qz.liang.toumaps.util.im.ImHelper;
import com.qz.liang.toumaps.widget.dialog.ComDialog;
import com.qz.liang.toumaps.widget.dialog.OnComDialogListener;
import com.qz.liang.toumaps.widget.dialog.ToastUtil;
import com.qz.liang.toumaps.widget.dialog.TouMapsProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 群信息页面
 */
public class ChatInfoActivity extends Activity implements OnClickListener,
		AdapterView.OnItemClickListener, OnItemLongClickListener,
		MemberLoadedCallback, OnComDialogListener {

	/**
	 * Group session id taken from the "session" extra. It is package-visible because
	 * GroupDeleteListener reads it when the delete callback fires.
	 */
	String sessionId = null;
	private GroupMemberAdapter memberAdapter = null;
	private TouMapsProgressDialog progressDialog = null;
	private GroupMemberLoader groupInfoLoader = null;
	/**
	 * Stays false until onMembersLoaded finds that the owner id matches the logged-in account id.
	 * Before that, long-press removal does nothing.
	 */
	private boolean isOwner = false;
	/**
	 * Sends the invite, member-removal, disband and quit requests for this group's session id.
	 */
	private ImHelper groupMemberService = new ImHelper();
	private ComDialog quitDialog = null;

	/**
	 * Puts in both extras that onCreate requires; if either is missing, onCreate shows a toast and
	 * finishes.
	 */
	public static Intent newIntent(Context context, String sessionId,
			String groupName) {
		Intent i = new Intent(context, ChatInfoActivity.class);
		i.putExtra("session", sessionId);
		i.putExtra("name", groupName);
		return i;

	}

	/**
	 * The title is the group name plus the member count in parentheses, e.g. "Team" with 3 members
	 * shows "Team(3)". With zero members no suffix is added. Called after every change to the
	 * membership.
	 */
	private void updateTitle() {
		String countSuffix = "";
		if (memberAdapter.getMemberCount() > 0) {
			countSuffix = "(" + memberAdapter.getMemberCount() + ")";
		}

		((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getExtras()
				.getString("name")
				+ countSuffix);
	}

	@Override
	public void onMembersLoaded(List memberList, int ownerId) {

		progressDialog.dismiss();

		// An empty list combined with an owner id below 1 counts as a failed load. A non-empty
		// list with such an owner id still goes ahead, and isOwner is simply false.
		if (memberList.size() < 1 && ownerId < 1) {
			ToastUtil.showToast(this, "获取群信息失败", Toast.LENGTH_SHORT);
			finish();
		} else {

			isOwner = (ownerId == new AppPreferences(this).getAccount().getId());
			// The button was hidden in onCreate so that quit or disband can't be picked before
			// ownership is known.
			findViewById(R.id.btn_quit_group).setVisibility(View.VISIBLE);
			if (isOwner) {
				((Button) findViewById(R.id.btn_quit_group)).setText("解散群");
			}

			// The add cell is shown only to the owner.
			memberAdapter.setShowAddButton(isOwner);
			memberAdapter.setData(memberList);
			updateTitle();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns no selection.
		if (resultCode != RESULT_OK) {
			return;
		}

		// Parses the picker's "data" extra as an array of friends and skips entries for which
		// Friend.fromJson returns null. A JSONException stops the loop, but the entries already
		// collected are still used.
		List<ContactItem> selectedList = new ArrayList<ContactItem>();
		try {
			JSONArray jsonArray = new JSONArray(data.getExtras().getString(
					"data"));

			int arrlen = jsonArray.length();
			for (int i = 0; i < arrlen; i++) {

				Friend friend = Friend.fromJson(jsonArray.getJSONObject(i));
				if (friend != null) {
					selectedList.add(new ContactItem(friend.getId(),
							friend.getAccount(), friend.getNickName(), friend
									.getRemarkName(), friend.getPhone(), friend
									.getHeadImg(), 0));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (selectedList.size() >= 1) {

			// Invites go only to the session ids that addMembers returns, and only if there is at
			// least one. The null listener means the invite result is never checked.
			List<String> sessionIds = memberAdapter.addMembers(selectedList);
			updateTitle();

			if (sessionIds.size() >= 1) {
				groupMemberService.inviteJoinGroup(sessionId,
						sessionIds.toArray(new String[0]), null);
			}

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_quit_group:

			quitDialog.setText(isOwner ? "要解散群吗？" : "要退出群吗？");
			quitDialog.show();

			break;

		case R.id.back:
			finish();
			break;
		}

	}

	@Override
	public void onComDialogResp(ComDialog dialog, Object obj, int operate) {

		dialog.dismiss();
		// Only operate value 1 starts a disband or quit; any other value just closes the dialog.
		if (operate == 1) {

			if (isOwner) {

				groupMemberService.deleteGroup(sessionId,
						new GroupDeleteListener(this));

			} else {

				groupMemberService.quitGroup(sessionId,
						new GroupQuitListener(this));
			}

			// Finishes right after sending the request, without waiting for it. The listener keeps
			// a reference to this activity and runs later, so the user sees no result.
			finish();

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_chat_info);

		// Both extras must be present, because the title and every group request depend on them.
		if (!IntentExtras.hasExtras(getIntent(), new String[] {

		"session", "name"

		})) {

			ToastUtil.showToast(this, "数据有误", Toast.LENGTH_SHORT);
			finish();

		} else {
			sessionId = getIntent().getExtras().getString("session");

			((TextView) findViewById(R.id.tvTitle)).setText(getIntent()
					.getExtras().getString("name"));

			GridView gv = (GridView) findViewById(R.id.gridview);
			memberAdapter = new GroupMemberAdapter(this);
			gv.setAdapter(memberAdapter);
			gv.setOnItemClickListener(this);
			gv.setOnItemLongClickListener(this);

			progressDialog = new TouMapsProgressDialog(this);

			groupInfoLoader = new GroupMemberLoader(this);
			groupInfoLoader.setCallback(this);

			findViewById(R.id.btn_quit_group).setOnClickListener(this);
			// Hidden until onMembersLoaded decides between quit and disband.
			findViewById(R.id.btn_quit_group).setVisibility(View.GONE);

			findViewById(R.id.back).setOnClickListener(this);

			quitDialog = new ComDialog(this);
			quitDialog.setListener(this);

			new NotifyToggleListener(
					this, sessionId,
					(ToggleButton) findViewById(R.id.togbtn_notify_msg));

			// Shown before the load starts; onMembersLoaded dismisses it on both success and
			// failure.
			progressDialog.show();

			groupInfoLoader.loadMembers(sessionId);

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (memberAdapter.isAddButtonPosition(position)) {

			Intent intent = new Intent(this, SelectFriendActivity.class);

			// Request code 0; onActivityResult does not look at the request code, only at
			// RESULT_OK.
			startActivityForResult(intent, 0);

		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		// Members can be removed only by the owner. The long click is always consumed, so the
		// item's click does not also fire.
		if (isOwner) {

			ContactItem item = memberAdapter.getMember(position);
			if (item != null) {

				// The grid is updated before the server request. The request has a null listener,
				// so a failed removal is not reported and the grid is not restored.
				memberAdapter.removeMember(position);

				groupMemberService.deleteGroupMembers(sessionId,
						ImHelper.buildSessionId(item.getId()), null);

				updateTitle();

			}

		}

		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The Umeng analytics pause and resume calls are paired across onPause and onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
	}
}
