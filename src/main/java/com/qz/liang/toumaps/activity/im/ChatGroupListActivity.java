/*
 * Lists the user's chat groups and opens a chat for the tapped one. OwnGroupsLoader reports to
 * onResult, which closes the progress dialog and either fills the ChatHistoryAdapter or shows a
 * failure toast. The dialog is shown in onCreate and again after CreateChatGroupActivity returns
 * RESULT_OK. The loader runs from onResume, so the list reloads each time the screen returns to
 * the front.
 */
package com.qz.liang.toumaps.activity.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.chat.adapter.ChatHistoryAdapter;
import com.qz.liang.toumaps.business.message.BoolListListener;
import com.qz.liang.toumaps.business.message.OwnGroupsLoader;
import com.qz.liang.toumaps.entity.im.GroupInfo;
import com.qz.liang.toumaps.widget.dialog.ToastUtil;
import com.qz.liang.toumaps.widget.dialog.TouMapsProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ChatGroupListActivity extends Activity implements
		OnClickListener, OnItemClickListener, BoolListListener {
	private TouMapsProgressDialog progressDialog = null;
	private ChatHistoryAdapter groupAdapter = null;
	private OwnGroupsLoader groupLoader = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_group_list);
		((TextView)findViewById(R.id.tvTitle)).setText("聊天组");
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.new_group).setOnClickListener(this);
		ListView listView = (ListView)findViewById(R.id.listview);
		// The empty view is shown while the adapter has no rows, including before the first load
		// finishes.
		listView.setEmptyView(findViewById(R.id.empty_view));
		groupAdapter = new ChatHistoryAdapter(this);
		listView.setAdapter(groupAdapter);
		listView.setOnItemClickListener(this);
		progressDialog = new TouMapsProgressDialog(this);
		// Shown before any load; the first loadOwnGroups call comes from onResume, which runs
		// after onCreate.
		progressDialog.show();
		groupLoader = new OwnGroupsLoader(this);
		// The callback must be set here, before onResume starts the first load, or onResult would
		// never be reached.
		groupLoader.setCallback(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_group:
			Intent intent = new Intent(this, CreateChatGroupActivity.class);
			// Request code 0 is not checked in onActivityResult; only the result code matters
			// there.
			startActivityForResult(intent, 0);
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A null GroupInfo means the tap is ignored. The group id is passed as ChatActivity's
		// session id, which makes it a group chat there.
		GroupInfo groupInfo = groupAdapter.getGroupInfo(position);
		if (groupInfo != null) {
			startActivity(ChatActivity.newIntent(this,
					groupInfo.getGroupId(), groupInfo.getName()));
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
		groupLoader.loadOwnGroups();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 创建群组成功
		if (resultCode == RESULT_OK) {
			progressDialog.show();
			groupLoader.loadOwnGroups();
		}

	}

	@Override
	public void onResult(boolean error,
			@SuppressWarnings("rawtypes") List list) {
		progressDialog.dismiss();
		// On an error the list keeps its old data.
		if (error) {
			ToastUtil.showToast(this, "获取群组列表失败", Toast.LENGTH_SHORT);
		} else {
			groupAdapter.setData(list);
		}
	}
}
