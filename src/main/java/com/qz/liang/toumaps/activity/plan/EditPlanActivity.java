/*
 * Shows one travel plan loaded by id, and lets its owner edit it until the plan has ended or lets
 * a listed member who has not joined yet join it. onCreate registers five broadcast receivers and
 * asks PlanDetailLoader for the plan; onDetailLoaded stores it in the shared plan field, and
 * bindPlan fills the header, the member strip and one PlanDayScheduleView per day. Item edits,
 * friend picks and base-info changes come back through onActivityResult, while savePlan and
 * joinPlan post to the server and return through onResult, keyed by request code. Broadcasts about
 * the same plan id update the member counts, reload the plan or close the screen. The fields plan,
 * editingItem and dayScheduleView carry state from a long-press to the dialog that follows and
 * then to the returning result.
 */
package com.qz.liang.toumaps.activity.plan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.activity.friend.SelectFriendActivity;
import com.qz.liang.toumaps.adapter.plan.TeammateAdapter;
import com.qz.liang.toumaps.broadcast.plan.AgreePlanMemListener;
import com.qz.liang.toumaps.broadcast.plan.AgreePlanMemRecv;
import com.qz.liang.toumaps.broadcast.plan.DeletePlanListener;
import com.qz.liang.toumaps.broadcast.plan.DeletePlanMemListener;
import com.qz.liang.toumaps.broadcast.plan.DeletePlanMemRecv;
import com.qz.liang.toumaps.broadcast.plan.DeletePlanRecv;
import com.qz.liang.toumaps.broadcast.plan.ExitPlanMemListener;
import com.qz.liang.toumaps.broadcast.plan.ExitPlanMemRecv;
import com.qz.liang.toumaps.broadcast.plan.ModifyPlanListener;
import com.qz.liang.toumaps.broadcast.plan.ModifyPlanRecv;
import com.qz.liang.toumaps.broadcast.plan.PlanAddMemRecv;
import com.qz.liang.toumaps.broadcast.travel.RejoinHandlerRecv;
import com.qz.liang.toumaps.business.bdpush.PushHandler;
import com.qz.liang.toumaps.business.plan.PlanDetailListener;
import com.qz.liang.toumaps.business.plan.PlanDetailLoader;
import com.qz.liang.toumaps.entity.ApiResponse;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.entity.contact.Friend;
import com.qz.liang.toumaps.entity.plan.Activity2;
import com.qz.liang.toumaps.entity.plan.DailyPlan;
import com.qz.liang.toumaps.entity.plan.Member;
import com.qz.liang.toumaps.entity.plan.Plan;
import com.qz.liang.toumaps.entity.status.MenuItem;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.util.http.HttpCallback;
import com.qz.liang.toumaps.util.http.HttpUtil;
import com.qz.liang.toumaps.util.im.ImHelper;
import com.qz.liang.toumaps.widget.dialog.AddScheduleDialog;
import com.qz.liang.toumaps.widget.dialog.AddScheduleDialog.OnAddScheduleDialogListener;
import com.qz.liang.toumaps.widget.dialog.ComDialog;
import com.qz.liang.toumaps.widget.dialog.OnComDialogListener;
import com.qz.liang.toumaps.widget.dialog.TextMenuDialog;
import com.qz.liang.toumaps.widget.dialog.TextMenuDialog.OnTextMenuDialogClickListener;
import com.qz.liang.toumaps.widget.dialog.ToastUtil;
import com.qz.liang.toumaps.widget.dialog.TouMapsProgressDialog;
import com.qz.liang.toumaps.widget.listview.HorizontalListView;
import com.qz.liang.toumaps.widget.plan.PlanDayScheduleListener;
import com.qz.liang.toumaps.widget.plan.PlanDayScheduleView;
import com.qz.liang.toumaps.widget.plan.PlanScrollView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看或编辑旅行计划
 */
public class EditPlanActivity extends Activity implements OnClickListener, OnItemLongClickListener, AgreePlanMemListener,
	DeletePlanMemListener, DeletePlanListener, ExitPlanMemListener, ModifyPlanListener, PlanDetailListener, HttpCallback,
    OnAddScheduleDialogListener, OnComDialogListener, OnTextMenuDialogClickListener, PlanDayScheduleListener {

	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to route each returned
	 * result.
	 */
	private final int itemRequestCode = 0;
	private final int friendRequestCode = 1;
	private final int baseInfoRequestCode = 2;
	
	/**
	 * scrollView is locked while an item is dragged. dayScheduleView is the day view that was last
	 * long-pressed or that asked for a new item, and it is the target of edits, removals and drag
	 * mode.
	 */
	private PlanScrollView scrollView = null;
	private PlanDayScheduleView dayScheduleView = null;
	
	/**
	 * Codes of the long-press menu entries, matched in OnClick(MenuItem).
	 */
	private final int editAction = 1;
	private final int deleteAction = 2;
	private final int moveAction = 3;
	
	private PlanDetailLoader planService = null;
	private TouMapsProgressDialog progressDialog = null;
	private UserInfo userInfo = null;
	private AddScheduleDialog addScheduleDialog = null;
	/**
	 * The schedule item being edited or deleted, set on long-press. When it is null, the next
	 * item-editor result creates a new item. It is reset after each editor result and after each
	 * confirmed delete.
	 */
	private Activity2 editingItem = null;
	private ComDialog comDialog = null;
	
	/**
	 * Tags passed to HttpUtil.post and handed back to onResult, so a save reply can be told from a
	 * join reply.
	 */
	private final int saveRequestCode = 10;
	private final int joinRequestCode = 20;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	  // Without an id extra, only a toast is shown: no layout, dialogs or receivers are set up,
	  // and planService stays null. getExtras() must be non-null here.
	  if(!getIntent().getExtras().containsKey("id")) {
	    ToastUtil.showToast(this, "数据有误", Toast.LENGTH_SHORT);	
	  } else {
	    setContentView(R.layout.activity_edit_plan);
	    TextView tv = (TextView)findViewById(R.id.tvTitle);
		  tv.setText(getResources().getString(R.string.view_plan));
	    scrollView = (PlanScrollView)findViewById(R.id.scrollview);
		  planService = new PlanDetailLoader(this);
		  planService.setListener(this);
		  progressDialog = new TouMapsProgressDialog(this);
		  progressDialog.show();
		  addScheduleDialog = new AddScheduleDialog(this);
		  addScheduleDialog.setListener(this);
		  AppPreferences prefs = new AppPreferences(this);
		  userInfo = prefs.getAccount();
		  comDialog = new ComDialog(this);
		  comDialog.setListener(this);
		  
		  // The member strip hides its own add button. Adding goes through iv_add_member, which
		  // bindPlan shows only when editing is allowed.
		  memberAdapter = new TeammateAdapter(this);
		  memberAdapter.setShowAddButton(false);
		  memberAdapter.setBackgroundColor(Color.parseColor("#EFEFEF"));
		  HorizontalListView hlv = (HorizontalListView)findViewById(R.id.teamate_listview);
		  hlv.setAdapter(memberAdapter);
		  hlv.setOnItemLongClickListener(this);
		  
		  findViewById(R.id.iv_add_member).setOnClickListener(this);
		  findViewById(R.id.base_info_con).setOnClickListener(this);
		  findViewById(R.id.btn_submit).setOnClickListener(this);
		  findViewById(R.id.back).setOnClickListener(this);
		  
		  // Each receiver listens for an action named after its own class and calls back into this
		  // activity.
		  this.agreeReceiver.setListener(this);
			this.registerReceiver(agreeReceiver, new IntentFilter(AgreePlanMemRecv.class.getName()));
			exitReceiver.setListener(this);
			this.registerReceiver(exitReceiver, new IntentFilter(ExitPlanMemRecv.class.getName()));
			deleteReceiver.setListener(this);
			this.registerReceiver(deleteReceiver, new IntentFilter(DeletePlanRecv.class.getName()));
			modifyReceiver.setListener(this);
			this.registerReceiver(modifyReceiver, new IntentFilter(ModifyPlanRecv.class.getName()));
			deletePlanMemReceiver.setListener(this);
			this.registerReceiver(deletePlanMemReceiver, new IntentFilter(DeletePlanMemRecv.class.getName()));

		  // The progress dialog shown above stays up until onDetailLoaded dismisses it.
		  planService.loadPlanDetail(getIntent().getExtras().getInt("id"), userInfo.getKey());
	  }
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
	  super.onNewIntent(intent);
	  
	  // Resets the screen before loading another plan. Scrolling is unlocked in case a drag was
	  // under way, held edit state is dropped, and the member strip is emptied so old members do
	  // not show while the load runs.
	  scrollView.setScrollAble(true);
	  this.dayScheduleView = null;
	  this.editingItem = null;
	  memberAdapter.getTeammates().clear();
	  memberAdapter.notifyDataSetChanged();
	  this.editingItem = null;
	  this.plan = null;
	  progressDialog.show();
	  // The incoming intent must carry an id extra; onModifyPlan builds such an intent to reload
	  // the same plan.
	  planService.loadPlanDetail(intent.getExtras().getInt("id"), userInfo.getKey());
	}
	
	@Override
	protected void onStart() {
	  super.onStart();
	  
	  // Cancels the PushHandler notification with id 4 each time the screen becomes visible.
	  PushHandler.cancelNotification(this, 4);
	}
	
	@Override
	protected void onDestroy() {
	  // receivers are only registered when the activity was opened with a plan id
	  if(planService != null) {
	    unregisterReceiver(this.agreeReceiver);
	    unregisterReceiver(exitReceiver);
	    unregisterReceiver(deleteReceiver);
	    unregisterReceiver(modifyReceiver);
	    unregisterReceiver(deletePlanMemReceiver);
	  }
	  super.onDestroy();
	}
	
	/**
	 * The receivers are created with the activity but registered only in onCreate, and only when
	 * an id was given.
	 */
	private AgreePlanMemRecv agreeReceiver = new AgreePlanMemRecv();
	private ExitPlanMemRecv exitReceiver = new ExitPlanMemRecv();
	private DeletePlanRecv deleteReceiver = new DeletePlanRecv();
	private ModifyPlanRecv modifyReceiver = new ModifyPlanRecv();
	private DeletePlanMemRecv deletePlanMemReceiver = new DeletePlanMemRecv();
	
	/**
	 * Only the owner can save, and only after the plan has loaded. The request carries the plan
	 * fields plus one repeated pair per member; for example, members 7 and 9 give two pairs both
	 * named members.
	 */
	private void savePlan() {
		if(plan == null || !this.isOwner()) {
			return;
		}
		// Reads the remark straight from the edit field so that text typed but not yet saved is
		// included.
		plan.setRemark(((EditText)findViewById(R.id.et_remark)).getText().toString().trim());
		progressDialog.show();
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("key", userInfo.getKey()));
		list.add(new BasicNameValuePair("id", String.valueOf(plan.getPlanId())));//计划id
		list.add(new BasicNameValuePair("startTime", String.valueOf(plan.getStartTime())));
		list.add(new BasicNameValuePair("endTime", String.valueOf(plan.getEndTime())));
		list.add(new BasicNameValuePair("title", plan.getTitle()));
		list.add(new BasicNameValuePair("remark", plan.getRemark()));
		for(Member m : plan.getMembers()) {
			list.add(new BasicNameValuePair("members", String.valueOf(m.getMemberId())));
		}
		JSONArray items = new JSONArray();
		// Called before the loop so that getOrder below reads the orders it assigns.
		plan.assignOrders();
		int days = plan.getDayCount();
		// Days run from 1 to getDayCount, so items stored under a higher day number are not sent.
		// An item whose JSON building fails is skipped, and the rest are still sent.
		for(int d = 1; d <= days; d ++) {
			for(Activity2 ac : plan.getActivitiesOfDay(d)) {
				try {
					JSONObject jo = new JSONObject();
					jo.put("id", ac.getActivityId());
					jo.put("day", ac.getDay());
					jo.put("index", ac.getOrder());
					jo.put("type", ac.getType());
					jo.put("con", ac.getName());
					jo.put("time", ac.getStartTime());
					items.put(jo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		list.add(new BasicNameValuePair("items", items.toString()));
		// The reply arrives in onResult with tag saveRequestCode.
		HttpUtil.post("https://server.example/app/phone/plan/savePlan", list, saveRequestCode, EditPlanActivity.this);
	}
	
	/**
	 * Opens the item editor; its result returns to onItemEdited through itemRequestCode.
	 * OnAddScheduleDlg passes id -1, empty content and time -1 for a new item.
	 */
	private void startEditItem(int id, int type, String content, long time) {
		Intent intent = new Intent(this, EditPlanItemActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("type", type);
		intent.putExtra("content", content);
		intent.putExtra("time", time);
		this.startActivityForResult(intent, itemRequestCode);
	}
	
	private void onItemEdited(int resultCode, Intent intent) {
		// Only result code 32 applies the edit. Any other code, including a cancel, just drops
		// editingItem.
		if(resultCode != 32) {
			this.editingItem = null;
		} else {
			Bundle b = intent.getExtras();
			int id = b.getInt("id");
			int type = b.getInt("type");
			String con = b.getString("content");
			long time = b.getLong("time");
			// A null editingItem means the editor was opened from the add dialog. A new item with
			// day and order 0 is then added to the day view that asked for it.
			if(editingItem == null) {
				editingItem = new Activity2(id, 0, 0, type, time, con);
				this.dayScheduleView.addItem(editingItem);
			} else {
				// An existing item is updated only when the editor returns the same id and type;
				// otherwise the result is ignored.
				if(editingItem.getActivityId() == id && type == editingItem.getType()) {
					editingItem.setName(con);
					editingItem.setStartTime(time);
					this.dayScheduleView.notifyDataSetChanged();
				}
			}
			this.editingItem = null;
		}
	}
	
	/**
	 * 保存计划结果
	 */
	private void handleSaveResult(ApiResponse response) {
		JSONObject body = response.getBodyObject();
		if(response.isFailure()) {
			// With these defaults, a reply without the flags shows the generic failure. A false
			// date flag takes priority over hasPlan.
			boolean date = true;
			boolean hasplan = false;
			try {
				date = body.getBoolean("date");
				hasplan = body.getBoolean("hasPlan");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(!date) {
				ToastUtil.showToast(this, "时间有误", Toast.LENGTH_SHORT);
			} else if(hasplan) {
				ToastUtil.showToast(this, "创建失败,您该时间段已有创建计划", Toast.LENGTH_SHORT);
			} else {
				ToastUtil.showToast(this, getString(R.string.save_fail), Toast.LENGTH_SHORT);	
			}
		} else {
			ToastUtil.showToast(this, getString(R.string.save_success), Toast.LENGTH_SHORT);
			// Sends the plan id and owner id out through PlanAddMemRecv before closing.
			PlanAddMemRecv.sendPlanAddMem(this, plan.getPlanId(), plan.getOwnerId());
			this.finish();
		}
	}
	
	/**
	 * Asks the server to add the current user to the plan; the reply comes back to onResult with
	 * joinRequestCode.
	 */
	private void joinPlan() {
		progressDialog.show();
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("key", userInfo.getKey()));
		list.add(new BasicNameValuePair("id", String.valueOf(plan.getPlanId())));
		HttpUtil.post("https://server.example/app/phone/plan/joinPlan", list, joinRequestCode, EditPlanActivity.this);
	}
	
	/**
	 * Only RESULT_OK carries picked friends. Entries that cannot be parsed are skipped, and a JSON
	 * error keeps the friends read so far.
	 */
	private void handleFriendSelected(int resultCode, Intent data) {
		if(resultCode != RESULT_OK) {
			return;
		}
		List<Friend> friends = new ArrayList<Friend>();
		try {
			JSONArray ja = new JSONArray(data.getExtras().getString("data"));
			Friend f = null;
			for(int i = 0, size = ja.length(); i < size; i ++) {
				f = Friend.fromJson(ja.getJSONObject(i));
				if(f != null) {
					friends.add(f);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Friends already in the plan are skipped by member id, so picking someone who is already
		// listed does not add them twice. New members start with state 0, which bindPlan does not
		// count as joined.
		List<Member> mems = plan.getMembers();
		for(Friend f : friends) {
			int mid = f.getId();
			boolean exi = false;
			for(Member m : mems) {
				if(mid == m.getMemberId()) {
					exi = true;
					break;
				}
			}
			if(!exi) {
				this.plan.addMember(new Member(f.getId(), f.getNickName(), f.getHeadImg(), 0));
			}
		}
		memberAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 加入计划结果
	 */
	private void handleJoinResult(ApiResponse response) {
		// This broadcast is sent with -1 whatever the reply.
		RejoinHandlerRecv.sendRemoveRejoin(this, -1);
		if(response.isSuccess()) {
			ToastUtil.showToast(this, "已加入计划", Toast.LENGTH_SHORT);
			PlanAddMemRecv.sendPlanAddMem(this, plan.getPlanId(), plan.getOwnerId());
			// The IM group is joined only when the plan has a non-blank group id; getGroupId must
			// not return null here.
			if(!plan.getGroupId().trim().equals("")) {
				new ImHelper().joinGroup(plan.getGroupId().trim(), new PlanGroupJoinListener(this));
			}
			this.finish();
		} else {
			JSONObject body = response.getBodyObject();
			boolean hasplan = false;
			try {
				hasplan = body.getBoolean("hasPlan");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(hasplan) {
				ToastUtil.showToast(this, "加入失败,您在该时间段已创建了行程", Toast.LENGTH_SHORT);
			} else {
				ToastUtil.showToast(this, "加入失败", Toast.LENGTH_SHORT);	
			}
		}
	}
	
	
	/**
	 * Fills every view from the given plan, which shadows the field of the same name. It runs on
	 * load and again after base info changes, so it clears and rebuilds the day views each time.
	 */
	@SuppressLint("SimpleDateFormat")
	private void bindPlan(DailyPlan plan) {
		boolean canedit = canEdit();
		TextView tv = (TextView)findViewById(R.id.tvTitle);
		// The title follows ownership. canedit also requires that the end time has not yet passed.
		tv.setText(this.isOwner() ? getResources().getString(R.string.edit_plan) : getResources().getString(R.string.view_plan));
		int days = plan.getDayCount();
		((TextView)findViewById(R.id.tv_days)).setText(String.valueOf(days));
		((TextView)findViewById(R.id.tv_title)).setText(plan.getAuthorName() + " " + plan.getTitle());
		SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		((TextView)findViewById(R.id.tv_start_time)).setText("出发时间: " + df.format(new Date(plan.getStartTime())));
		((TextView)findViewById(R.id.tv_end_time)).setText("返程时间: " + df.format(new Date(plan.getEndTime())));
		((EditText)findViewById(R.id.et_remark)).setText(plan.getNote());
		
		// A member counts as joined when its state is 1; members in any other state are still
		// included in the total.
		List<Member> mems = plan.getMembers();
		int agree = 0;
		for(Member m : mems) {
			if(m.getState() == 1) {
				agree ++;
			}
		}
		
		((TextView)findViewById(R.id.tv_member_count)).setText("同游兔友:" + mems.size() + "人");
		((TextView)findViewById(R.id.tv_agree_count)).setText("已加入:" + agree + "人");
		
		LinearLayout con = (LinearLayout)findViewById(R.id.items_con);
		con.removeAllViews();
		// Creates one schedule view per day, numbered from 1. Each view is editable only when
		// canedit is true, and each reports long-presses and add requests to this activity.
		for(int i = 0; i < days; i ++) {
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			PlanDayScheduleView dayView = new PlanDayScheduleView(this);
			dayView.setEditable(canedit);
			dayView.setListener(this);
			con.addView(dayView, lp);
			dayView.setItems(i + 1, plan);
		}
		// Day entries past the current day count are dropped after the views are built. For
		// example, with 3 days and items stored for days 1, 2 and 5, day 5 is removed from the
		// map. The keys are collected first so the map is not changed while its key set is being
		// iterated.
		List<Integer> removeDays = new ArrayList<Integer>();
		Map<Integer, List<Activity2>> map = plan.getActivitiesByDay();
		for(Integer dm : map.keySet()) {
			if(days < dm) {
				removeDays.add(dm);
			}
		}
		
		for(Integer rd : removeDays) {
			map.remove(rd);
		}
		
		memberAdapter.setTeammates(plan.getMembers());
		
		((EditText)findViewById(R.id.et_remark)).setEnabled(canedit);
		findViewById(R.id.iv_add_member).setVisibility(canedit ? View.VISIBLE : View.GONE);
		
		Button submit = (Button)findViewById(R.id.btn_submit);
		// The submit button shows only before the plan ends. The owner sees save, a listed member
		// who has not joined sees join, and everyone else sees no button.
		Member mem = plan.findMemberById(userInfo.getId());
		if(plan != null && plan.getEndTime() >= System.currentTimeMillis()) {
			if(isOwner() || (mem != null && mem.getState() != 1)) {
				submit.setText(this.isOwner() ? "保存行程" : "加入行程");
				submit.setVisibility(View.VISIBLE);
			} else {
				submit.setVisibility(View.GONE);
			}
		} else {
			submit.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The result code is not checked: any returned intent with an info extra is applied. Only the
	 * title, start time and end time are copied, then bindPlan rebuilds the views so that a
	 * changed day count takes effect.
	 */
	private void handleBaseInfoResult(int resultCode, Intent intent) {
		if(intent == null || !intent.getExtras().containsKey("info")) {
			return;
		}
		Plan plan = Plan.fromJson(intent.getExtras().getString("info"));
		if(plan == null) {
			return;
		}
		this.plan.setTitle(plan.getTitle());
		this.plan.setStartTime(plan.getStartTime());
		this.plan.setEndTime(plan.getEndTime());
		bindPlan(this.plan);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {	
		case itemRequestCode:
		  onItemEdited(resultCode, data);
			break;
		case friendRequestCode:
		  handleFriendSelected(resultCode, data);
			break;
		case baseInfoRequestCode:
		  this.handleBaseInfoResult(resultCode, data);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The loaded plan, shared by every handler. It is null until onDetailLoaded runs and while a
	 * reload is under way, which makes isOwner and canEdit return false.
	 */
	private DailyPlan plan = null;
	/**
	 * Compares the plan owner with the account id read from AppPreferences in onCreate.
	 */
	private boolean isOwner() {
		return plan != null && plan.getOwnerId() == userInfo.getId();
	}
	
	private boolean canEdit() {
	  return plan != null && plan.getEndTime() >= System.currentTimeMillis() && this.isOwner();
	}

	@Override
  public void onAddSchedule(PlanDayScheduleView v) {
	  // Remembers which day asked, so that onItemEdited adds the new item there. The item type is
	  // then chosen in the dialog.
	  this.dayScheduleView = v;
    addScheduleDialog.show();
  }

	@Override
	public void OnAddScheduleDlg(int tag) {
		// Clearing editingItem makes the editor result create a new item.
		this.editingItem = null;
		this.startEditItem(-1, tag, "", -1l);
	}

	@Override
	public void OnClick(MenuItem mi) {
		switch (mi.getCode()) {
		case editAction:
			this.startEditItem(editingItem.getActivityId(), editingItem.getType(), editingItem.getName(), editingItem.getStartTime());
			break;
		case deleteAction:
			this.comDialog.setText("确定删除【" + editingItem.getName() + "】吗?");
			comDialog.show();
			break;
		case moveAction:
			// Moving locks the outer scroll so that drag gestures reach the day view;
			// onScheduleIndexItemChanged undoes both steps.
			this.scrollView.setScrollAble(false);
			this.dayScheduleView.setDragEnabled(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onComDialogResp(ComDialog dialog, Object tag, int which) {
		// STATE_OK is the confirm answer. Any other answer keeps the item.
		if(which == ComDialog.STATE_OK) {
			dayScheduleView.removeItem(editingItem);
			editingItem = null;
		}
	}
	
	private TeammateAdapter memberAdapter = null;

	@Override
	public void onDetailLoaded(DailyPlan result) {
	  // The plan is stored before the null check, so a failed load leaves plan null while the
	  // screen closes.
	  this.plan = result;
    progressDialog.dismiss();
    
	  if(result == null) {
	    ToastUtil.showToast(this, "获取数据失败", Toast.LENGTH_SHORT);
	    this.finish();
	  } else {
	    bindPlan(plan);
	  }
  }

	@Override
  public void onClick(View v) {
    switch(v.getId()) {
    case R.id.btn_submit:
      // The same button saves for the owner and joins for everyone else; bindPlan sets its label
      // to match.
      if(isOwner()) {
        savePlan();
      } else {
        joinPlan();
      }
      break;
    case R.id.base_info_con:
      // Base info opens only for the owner of a plan that has not ended. The plan is passed as the
      // string returned by its toString.
      if(this.plan != null && this.isOwner() && plan.getEndTime() >= System.currentTimeMillis()) {
        Intent intent = new Intent(this, PlanBaseInfoActivity.class);
        intent.putExtra("info", plan.toString());
        this.startActivityForResult(intent, baseInfoRequestCode);
      }
      break;
    case R.id.iv_add_member:
      // The current member ids are passed under notShowIds. The chosen friends come back to
      // handleFriendSelected.
      Intent intent = new Intent(this, SelectFriendActivity.class);
      List<Member> mems = this.plan.getMembers();
      int[] ids = new int[mems.size()];
      for(int i = 0; i < mems.size(); i ++) {
        ids[i] = mems.get(i).getMemberId();
      }
      intent.putExtra("notShowIds", ids);
      this.startActivityForResult(intent, friendRequestCode);
      break;
    case R.id.back:
      finish();
      break;
    default:
      break;
    }
  }
	
	@Override
  public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
	  // Long-pressing a teammate removes them from the local plan, but only when editing is
	  // allowed. The change reaches the server on the next save, since savePlan sends the member
	  // list. The event is consumed either way.
	  if(canEdit()) {
	    this.plan.getMembers().remove(position);
	    this.memberAdapter.notifyDataSetChanged();
	  }
    return true;
  }

  @Override
  public void onResult(Object tag, String result) {
	  // The progress dialog closes for every reply. A missing body or an expired login stops here,
	  // so the save and join handlers always receive a parsed body.
	  ApiResponse response = ApiResponse.parse(result);
	  progressDialog.dismiss();
	  if(response == null || response.getBodyObject() == null) {
	    ToastUtil.showToast(this, getString(R.string.req_fail_try_again), Toast.LENGTH_SHORT);
	  } else if(response.isLoginInvalid()) {
	    ToastUtil.showToast(this, getString(R.string.msg_relogin), Toast.LENGTH_SHORT);
	  } else {
	    // The tag is the request code given to HttpUtil.post, and it must be an Integer.
	    switch((Integer)tag) {
	     case saveRequestCode:
	       this.handleSaveResult(response);
	       break;
	     case joinRequestCode:
	       this.handleJoinResult(response);
	       break;
	    default:
	      	break;
	    }
	  }
  }

	@Override
  public void onScheduleItemLongClick(PlanDayScheduleView v, int index) {
	  // The menu is offered only for editable plans. Move is offered only when the day holds more
	  // than one item.
	  if(canEdit()) {
		  this.dayScheduleView = v;
	    this.editingItem = v.getItem(index);
	    TextMenuDialog td = new TextMenuDialog(this);
	    List<MenuItem> items = new ArrayList<MenuItem>();
	    items.add(new MenuItem(editAction, getString(R.string.edit)));
	    items.add(new MenuItem(deleteAction, getString(R.string.delete)));
	    if(v.getAdapter().getCount() > 1) {
		    items.add(new MenuItem(moveAction, getString(R.string.move)));
	    }
	    td.setItems(items);
	    td.setListener(this);
	    td.show();
	  }
  }

	@Override
  public void onScheduleIndexItemChanged(int oldIndex, int newIndex) {
	  // Runs when a drag ends: it unlocks scrolling and turns dragging off on the same day view.
	  scrollView.setScrollAble(true);
	  dayScheduleView.setDragEnabled(false);
  }
	
	@Override
  protected void onPause() {
	  super.onPause();
	  // Reports pause and resume to the Umeng analytics agent.
	  MobclickAgent.onPause(this);
  }
	
	@Override
  protected void onResume() {
	  super.onResume();
	  MobclickAgent.onResume(this);
  }

	@Override
  public void onDeletePlan(int planId, int ownerId, String planName) {
	  // Only a delete of the plan shown here closes the screen.
	  if(plan != null && plan.getPlanId() == planId) {
	    ToastUtil.showToast(this, "行程已被删除", Toast.LENGTH_SHORT);
	    finish();
	  }
  }

	@Override
  public void onModifyPlan(int planId, int ownerId, String planName) {
	  // A change to this plan reloads it through onNewIntent, which discards any local edits that
	  // have not been saved.
	  if(plan != null && plan.getPlanId() == planId) {
	    Intent intent = new Intent();
	    intent.putExtra("id", planId);
	    this.onNewIntent(intent);
	  }
  }

	@Override
  public void onExitPlanMem(int planId, int ownerId, int memId, String memName,
      String planTitle) {
	  // Removes the leaving member by id if listed, then recounts the totals the same way bindPlan
	  // does.
	  if(plan != null && plan.getPlanId() == planId) {
	    List<Member> mems = plan.getMembers();
	    Member mem = null;
	    for(Member m : mems) {
	      if(m.getMemberId() == memId) {
	        mem = m;
	        break;
	      }
	    }
	    if(mem != null) {
	      mems.remove(mem);
	    }
	    int agree = 0;
			for(Member m : mems) {
				if(m.getState() == 1) {
					agree ++;
				}
			}
	    
	    ((TextView)findViewById(R.id.tv_member_count)).setText("同游兔友:" + mems.size() + "人");
		  ((TextView)findViewById(R.id.tv_agree_count)).setText("已加入:" + agree + "人");
		  
		  memberAdapter.notifyDataSetChanged();
	  }
  }

	@Override
  public void onAgreePlanMem(int planId, int ownerId, int memId, String memName,
      String memHead, String planTitle) {
		if(plan != null && plan.getPlanId() == planId) {
	    List<Member> mems = plan.getMembers();
	    Member mem = null;
	    for(Member m : mems) {
	      if(m.getMemberId() == memId) {
	        mem = m;
	        break;
	      }
	    }
	    // An unknown member is added as joined, using the remark name from the saved friend list
	    // when that name is non-empty. A known member is only marked as joined.
	    if(mem == null) {
	      mem = new Member(memId, memName, memHead, 1);
	      AppPreferences prefs = new AppPreferences(this);
    		List<Friend> fs = prefs.getFriends();
    		for(Friend f : fs) {
    			if(f.getId() == memId) {
    				String rm = f.getRemarkName();
    				if(rm != null && !rm.equals("")) {
    					mem.setName(rm);
    				}
    				break;
    			}
    		}
	      mems.add(mem);
	    } else {
	      mem.setState(1);
	    }
	    int agree = 0;
			for(Member m : mems) {
				if(m.getState() == 1) {
					agree ++;
				}
			}
	    
	    ((TextView)findViewById(R.id.tv_member_count)).setText("同游兔友:" + mems.size() + "人");
		  ((TextView)findViewById(R.id.tv_agree_count)).setText("已加入:" + agree + "人");
		  
		  memberAdapter.notifyDataSetChanged();
	  }
  }

	@Override
  public void onDeletePlanMem(int planId) {
	  // Handled the same way as onDeletePlan, matched on plan id only.
	  if(plan != null && plan.getPlanId() == planId) {
	    ToastUtil.showToast(this, "行程已被删除", Toast.LENGTH_SHORT);
	    finish();
	  }
  }
}
