/*
 * Builds a new chat group from a typed name and members picked through SelectFriendActivity.
 * Members are kept only in the grid adapter until submit. createGroup checks the input, shows a
 * progress dialog and asks GroupMemberManager to create the group. The answer comes back through
 * onGroupResult, which closes the dialog. On success it clears the cached chat groups and returns
 * RESULT_OK to the caller.
 */
package com.qz.liang.toumaps.activity.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.activity.friend.SelectFriendActivity;
import com.qz.liang.toumaps.business.message.GroupMemberManager;
import com.qz.liang.toumaps.business.message.GroupResultCallback;
import com.qz.liang.toumaps.chat.adapter.GroupMemberAdapter;
import com.qz.liang.toumaps.entity.contact.ContactItem;
import com.qz.liang.toumaps.entity.contact.Friend;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.widget.dialog.ToastUtil;
import com.qz.liang.toumaps.widget.dialog.TouMapsProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.yuntongxun.ecsdk.im.ECGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 创建聊天群
 */
public class CreateChatGroupActivity extends Activity implements
		OnClickListener, AdapterView.OnItemClickListener,
		OnItemLongClickListener, GroupResultCallback {

	private GroupMemberAdapter memberAdapter = null;
	private GroupMemberManager groupCreator = null;
	private TouMapsProgressDialog progressDialog = null;

	/**
	 * Stops with a toast if the trimmed name is empty or no member was chosen, so no request is
	 * sent and no progress dialog is left open.
	 */
	private void createGroup() {

		EditText et_name = (EditText) findViewById(R.id.et_name);
		String groupName = et_name.getText().toString().trim();
		// Writes the trimmed name back so the field shows exactly what will be submitted, e.g. "
		// Trip " becomes "Trip".
		et_name.setText(groupName);

		if (groupName.equals("")) {
			ToastUtil.showToast(this, "请输入聊天组名称", Toast.LENGTH_SHORT);
			return;
		}

		List<ContactItem> members = memberAdapter.getMembers();

		// Only the member ids are sent; the other contact fields in the adapter are not used for
		// creation.
		List<Integer> idList = new ArrayList<Integer>();
		for (ContactItem item : members) {
			idList.add(item.getId());
		}

		if (idList.size() < 1) {
			ToastUtil.showToast(this, "请选择聊天组成员", Toast.LENGTH_SHORT);
			return;
		}

		// Dismissed in onGroupResult.
		progressDialog.show();
		groupCreator.createGroupWithMembers(this, new AppPreferences(this)
				.getAccount(), groupName, idList.toArray(new Integer[0]));

	}

	@Override
	public void onGroupResult(boolean success, ECGroup group) {
		// The progress dialog is dismissed for both outcomes. On failure the activity stays open
		// so the user can retry with the same name and members.
		progressDialog.dismiss();
		ToastUtil.showToast(this, success ? "创建成功" : "创建失败,请重试", Toast.LENGTH_SHORT);

		if (success) {
			// 清缓存
			new AppPreferences(this).clearChatGroups();

			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns no selection.
		if (resultCode != RESULT_OK) {
			return;
		}

		// Same parsing as in ChatInfoActivity: null friends are skipped, and a JSONException keeps
		// the entries collected before it.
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

			// The returned session ids are not needed here; members are sent only when the group
			// is created.
			memberAdapter.addMembers(selectedList);

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_submit:

			createGroup();

			break;

		case R.id.back:
			// Tells the caller that no group was created.
			setResult(RESULT_CANCELED);
			finish();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_create_chat_group);

		((TextView) findViewById(R.id.tvTitle)).setText("创建聊天组");

		findViewById(R.id.back).setOnClickListener(this);

		findViewById(R.id.btn_submit).setOnClickListener(this);

		GridView gv = (GridView) findViewById(R.id.gridview);
		memberAdapter = new GroupMemberAdapter(this);
		// The add cell is always shown here, since the creator builds the member list.
		memberAdapter.setShowAddButton(true);
		gv.setAdapter(memberAdapter);
		gv.setOnItemClickListener(this);
		gv.setOnItemLongClickListener(this);

		progressDialog = new TouMapsProgressDialog(this);

		groupCreator = new GroupMemberManager();
		groupCreator.setListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (memberAdapter.isAddButtonPosition(position)) {

			Intent intent = new Intent(this, SelectFriendActivity.class);

			startActivityForResult(intent, 0);

		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		// Any member can be removed with a long press, with no ownership check. A position with no
		// member, such as the add cell, is ignored.
		ContactItem item = memberAdapter.getMember(position);

		if (item != null) {
			memberAdapter.removeMember(position);
		}

		return true;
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
