/*
 * Shows the conversation list and lets the user open or delete a conversation. ConversationLoader
 * reports to a HistoryLoadListener built around this activity. Loads start in onResume and again
 * for every IM broadcast received by onMessage. Tapping a row opens ChatActivity, and
 * long-pressing stores the row in selectedSession and shows a one-item menu. A click in that menu
 * removes the row from the adapter and deletes its stored chat through ChatListDao. The title
 * buttons open the friend list or a drop-down menu.
 */
package com.qz.liang.toumaps.activity.im;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.activity.friend.FriendListActivity;
import com.qz.liang.toumaps.chat.adapter.ConversationListAdapter;
import com.qz.liang.toumaps.business.message.ConversationLoader;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.entity.im.GroupMember;
import com.qz.liang.toumaps.entity.im.msg.BaseMsg;
import com.qz.liang.toumaps.entity.status.MenuItem;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.util.database.ChatListDao;
import com.qz.liang.toumaps.util.im.ImHelper;
import com.qz.liang.toumaps.util.im.broadcast.IMMsgRecerver;
import com.qz.liang.toumaps.util.im.broadcast.MessageListener;
import com.qz.liang.toumaps.widget.dialog.TextMenuDialog;
import com.qz.liang.toumaps.widget.dialog.TextMenuDialog.OnTextMenuDialogClickListener;
import com.qz.liang.toumaps.widget.menu.FriendListTitleMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ChatHistoryActivity extends Activity implements OnClickListener,OnItemClickListener,OnItemLongClickListener ,MessageListener,OnTextMenuDialogClickListener{
	ConversationListAdapter sessionAdapter = null;
	private ConversationLoader sessionLoader = null;
	private IMMsgRecerver msgReceiver = new IMMsgRecerver();
	/**
	 * Set by a long press and cleared after deletion; the menu callback relies on it being the
	 * pressed row.
	 */
	private GroupMember selectedSession = null;
	private TextMenuDialog menuDialog = null;
	private UserInfo currentUser = null;

	@Override
	public void OnClick(MenuItem item) {
		if(menuDialog!=null){
			// The row leaves the adapter before the database delete, keyed by the current user's
			// id and the row's user or group id.
			sessionAdapter.removeConversation(selectedSession);
			ChatListDao chatListDao = new ChatListDao(this);
			// type 1 deletes a friend chat keyed by userId; any other value deletes a group chat
			// keyed by groupId.
			if(selectedSession.getType()==1){
				chatListDao.deleteChat(currentUser.getId(), selectedSession.getUserId());
			}else{
				chatListDao.deleteGroupChat(currentUser.getId(), selectedSession.getGroupId());
			}
			selectedSession = null;
		}
	}
	
	@Override
	public void onMessage(BaseMsg message) {
		// Any IM broadcast reloads the whole list, whichever session it belongs to.
		sessionLoader.loadConversations();
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_history_friendList:
			startActivity(new Intent(this, FriendListActivity.class));
			break;
		case R.id.chat_history_other:			
			FriendListTitleMenu titleMenu = new FriendListTitleMenu(this);
			titleMenu.showAsDropDown(findViewById(R.id.chat_history_other));
			break;
		case R.id.back:			
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_chat_history);
		((TextView) findViewById(R.id.tvTitle)).setText("会话列表");
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.chat_history_other).setOnClickListener(this);
		findViewById(R.id.chat_history_friendList).setOnClickListener(this);
		sessionAdapter = new ConversationListAdapter(this);
		
		ListView listView = (ListView)findViewById(R.id.listview);
		listView.setAdapter(sessionAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		
		sessionLoader = new ConversationLoader(this);
		sessionLoader.setCallback(new HistoryLoadListener(this));
		
		msgReceiver.setListener(this);
		// Registered for the whole life of the activity; onDestroy unregisters it.
		registerReceiver(msgReceiver, new IntentFilter("com.qz.liang.toumaps.util.im.broadcast.IMMsgRecerver"));
		
		//长按菜单提示
		menuDialog = new TextMenuDialog(this);
		menuDialog.setListener(this);
		List<MenuItem> list = new ArrayList<MenuItem>();
		list.add(new MenuItem(0, "删除记录"));
		menuDialog.setItems(list);
		
		// Needed by the delete handler to key ChatListDao rows to this account.
		currentUser = new AppPreferences(this).getAccount();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(msgReceiver);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		GroupMember session = sessionAdapter.getConversationAt(position);
		if(session!=null){
			// type 2 opens the chat by groupId; any other value builds a session id from userId.
			startActivity( session.getType()==2?ChatActivity.newIntent(this,
							session.getGroupId(),session.getName()):ChatActivity.newIntent(this,
									ImHelper.buildSessionId(session.getUserId()),
									session.getName()));
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id) {
		selectedSession = sessionAdapter.getConversation(position);
		if(selectedSession!=null){
			menuDialog.show();
		}
		// Returning true consumes the long press, so the item click handler is not also triggered.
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
		NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears notification 101, the same id ChatActivity cancels for incoming messages.
		manager.cancel(101);
		// Reloading on each resume refreshes the list after returning from a chat.
		sessionLoader.loadConversations();
	}

}
