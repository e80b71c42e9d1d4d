/*
 * Shows one chat, named by the "session" extra, and sends text messages into it. onCreate checks
 * the "session" and "name" extras and builds the pull-to-refresh list with a ChatAdapter. It
 * registers an IMMsgRecerver that calls onMessage, marks the session read on a MarkReadThread and
 * asks ChatHistoryLoader for up to 20 older messages. onMessage appends incoming messages whose
 * extra equals this session id. The send branch of onClick appends a local TxtMsg and passes the
 * text to ImHelper.sendText. ImHelper.isSessionId decides the chat kind: ids it accepts get the
 * user-style fields and a hidden group button, while other ids are sent as group ids and the group
 * button opens ChatInfoActivity.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.chat.adapter.ChatAdapter;
import com.qz.liang.toumaps.business.message.ChatHistoryLoader;
import com.qz.liang.toumaps.business.message.MarkReadThread;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.entity.im.msg.BaseMsg;
import com.qz.liang.toumaps.entity.im.msg.TxtMsg;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.util.IntentExtras;
import com.qz.liang.toumaps.util.im.ImHelper;
import com.qz.liang.toumaps.util.im.broadcast.IMMsgRecerver;
import com.qz.liang.toumaps.util.im.broadcast.MessageListener;
import com.qz.liang.toumaps.widget.dialog.ToastUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 聊天Activity
 */
public class ChatActivity extends Activity implements OnClickListener, MessageListener{

	PullToRefreshListView listView = null;
	ChatAdapter messageAdapter = null;
	String sessionId = null;
	private UserInfo currentUser = null;
	private ImHelper imMessageSender = new ImHelper();

	private IMMsgRecerver msgReceiver = new IMMsgRecerver();
	ChatHistoryLoader historyLoader = null;
	boolean autoScroll =true;
	InputMethodManager inputMethodManager=null;
	
	private NotificationManager notificationManager = null;
	
	/**
	 * 新建启动该Activity的Intent
	 */
	public static Intent newIntent(Context context,String sessionId,String groupName){
		Intent intent = new Intent(context,ChatActivity.class);
		intent.putExtra("session", sessionId);
		intent.putExtra("name", groupName);
		return intent;
	}

	@Override
	public void onMessage(final BaseMsg message) {
		
		// Messages for other sessions, or with a null extra, are ignored here.
		if(message.getExtra()!=null&&message.getExtra().equals(sessionId)){
			//取消通知栏消息
			notificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(101);
			//是否位于最底部
			boolean toBottom = ( listView.getRefreshableView().getLastVisiblePosition()>=messageAdapter.getCount());
			messageAdapter.addMessage( (TxtMsg)message);
			if(toBottom){
				listView.getRefreshableView().setSelection(messageAdapter.getCount()-1);
			}
			
			// Each shown message starts another mark-read pass for this session.
			new MarkReadThread( this,sessionId).start();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.group:
			startActivity(ChatInfoActivity.newIntent(this, sessionId,getIntent().getExtras().getString("name")));
			break;
		case R.id.btn_send:
			EditText inputText = (EditText)findViewById(R.id.et_msg);
			String message = inputText.getText().toString().trim();
			// The field is cleared before the empty check, so whitespace-only input is discarded
			// without sending.
			inputText.setText("");
			if(message.length()<1){
				break;
			}
			TxtMsg msg = new TxtMsg();
			// Fields differ by session kind: ids accepted by isSessionId get target type 1, an
			// empty extra and the receiver id parsed from the session id. Group ids get target
			// type 2, the session id as extra and receiver id -1.
			msg.setMsgId(-1);
			msg.setTargetType( ImHelper.isSessionId(sessionId)?1:2);
			msg.setRecvType(1);
			msg.setExtra(ImHelper.isSessionId(sessionId)?"":sessionId);
			msg.setSendFrom(currentUser.getId());
			msg.setRecvId(ImHelper.isSessionId(sessionId)?ImHelper.parseSessionId(sessionId):-1);
			msg.setSenderAvatar(currentUser.getHeadImg());
			msg.setTimestamp(System.currentTimeMillis());
			msg.setContent(message);
			// The message is added to the list before sendText is called, so it appears at once;
			// ChatSendListener receives the send outcome.
			messageAdapter.addMessage(msg);
			imMessageSender.sendText(ImHelper.buildSessionId( currentUser.getId()), sessionId,message,new ChatSendListener(this));
			listView.getRefreshableView().setSelection(messageAdapter.getCount()-1);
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
		
		// Returning here skips setContentView and the receiver registration, which is why
		// onDestroy tolerates an unregistered receiver.
		if(!IntentExtras.hasExtras(getIntent(), new String[]{"session","name"})){
			ToastUtil.showToast(this, "数据有误", Toast.LENGTH_SHORT);
			finish();
			return;
		}
		sessionId = getIntent().getExtras().getString("session");
		currentUser = new AppPreferences(this).getAccount();
		setContentView(R.layout.activity_chat);
		((TextView)findViewById(R.id.tvTitle)).setText(getIntent().getExtras().getString("name"));
		listView = (PullToRefreshListView)findViewById(R.id.listview);
		listView.setOnRefreshListener(new ChatRefreshListener(this)); 
		//键盘隐藏
		listView.getRefreshableView().setOnTouchListener(new KeyboardHideListener(this));
		messageAdapter = new ChatAdapter(this,currentUser.getId());
		listView.setAdapter(messageAdapter);
		
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		
		msgReceiver.setListener(this);
		// Only broadcasts with this action reach onMessage; the receiver is removed in onDestroy.
		registerReceiver(msgReceiver, new IntentFilter("com.qz.liang.toumaps.util.im.broadcast.IMMsgRecerver"));
		
		historyLoader = new ChatHistoryLoader(this);
		historyLoader.setCallback(new ChatMessagesLoadedListener(this));
		
		new MarkReadThread( this,sessionId).start();
		
		// The refresh indicator is shown while the first history page loads, starting from the
		// adapter's oldest time with a page size of 20.
		listView.setRefreshing();
		historyLoader.loadHistory(messageAdapter.getOldestTime(), sessionId,20);
		
		// The group info button only applies to group ids; it is hidden for ids that isSessionId
		// accepts.
		if(ImHelper.isSessionId(sessionId)){
			findViewById(R.id.group).setVisibility(View.GONE);
		}else{
			findViewById(R.id.group).setOnClickListener(this);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(msgReceiver);
		} catch (IllegalArgumentException e) {
			// 数据有误时未注册接收器
		}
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

}
