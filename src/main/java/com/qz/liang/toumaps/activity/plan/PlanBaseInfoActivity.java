/*
 * Creates or edits a plan's title, start and end timestamps and member list. onCreate builds the
 * Plan from an "info" JSON extra, or as a new plan with id -1 that starts and ends now, and
 * registers two broadcast receivers that confirm or remove members while the screen is open. The
 * date and time pickers share one pickerType field, which tells their callbacks which part of
 * which timestamp to change. Submit checks the range and the title. A new plan is then posted and
 * onResult handles the reply, while an existing plan goes back to the caller as JSON. Members are
 * added through a friend picker and removed through a long-press menu followed by a confirm
 * dialog.
 */
package com.qz.liang.toumaps.activity.plan;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.adapter.plan.TeammateAdapter;
import com.qz.liang.toumaps.activity.friend.SelectFriendActivity;
import com.qz.liang.toumaps.broadcast.plan.AgreePlanMemListener;
import com.qz.liang.toumaps.broadcast.plan.AgreePlanMemRecv;
import com.qz.liang.toumaps.broadcast.plan.ExitPlanMemListener;
import com.qz.liang.toumaps.broadcast.plan.ExitPlanMemRecv;
import com.qz.liang.toumaps.broadcast.plan.PlanAddMemRecv;
import com.qz.liang.toumaps.business.message.GroupCreator;
import com.qz.liang.toumaps.entity.ApiResponse;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.entity.contact.Friend;
import com.qz.liang.toumaps.entity.plan.Member;
import com.qz.liang.toumaps.entity.plan.Plan;
import com.qz.liang.toumaps.entity.status.MenuItem;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.util.http.HttpCallback;
import com.qz.liang.toumaps.util.http.HttpUtil;
import com.qz.liang.toumaps.widget.dialog.ComDialog;
import com.qz.liang.toumaps.widget.dialog.OnComDialogListener;
import com.qz.liang.toumaps.widget.dialog.TextMenuDialog;
import com.qz.liang.toumaps.widget.dialog.TextMenuDialog.OnTextMenuDialogClickListener;
import com.qz.liang.toumaps.widget.dialog.ToastUtil;
import com.qz.liang.toumaps.widget.dialog.TouMapsProgressDialog;
import com.qz.liang.toumaps.widget.gridview.AutoHeightGrieView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanBaseInfoActivity extends FragmentActivity implements DatePickerDialog.OnDateSetListener,
		TimePickerDialog.OnTimeSetListener, View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, AgreePlanMemListener, ExitPlanMemListener, HttpCallback,
		OnComDialogListener, OnTextMenuDialogClickListener {
	/**
	 * Set just before a picker is shown and read in onDateSet and onTimeSet. It decides whether
	 * the chosen value goes to the start or the end time, and whether it changes the day or the
	 * clock part.
	 */
	private PlanDateField pickerType = null;
	private TimePickerDialog timePickerDialog = null;
	private DatePickerDialog datePickerDialog = null;

	private Plan plan = null;
	private UserInfo currentUser = null;

	private TeammateAdapter memberAdapter = null;
	private TextMenuDialog menuDialog = null;
	private Member selectedMember = null;
	private ComDialog confirmDialog = null;

	private TouMapsProgressDialog progressDialog = null;

	/**
	 * Keeps the hour, minute and second of time but moves them onto the picked day: midnight of
	 * year/month/day plus the clock part. A time of 14:30:15 adds 50,400,000 + 1,800,000 + 15,000
	 * = 52,215,000 ms to that midnight. month is zero-based, as DatePicker delivers it.
	 */
	private long combineDateAndTime(int year, int month, int day, long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day, 0, 0, 0);
		long date = calendar.getTimeInMillis();

		calendar.setTimeInMillis(time);

		long result = date;
		result += (calendar.get(Calendar.HOUR_OF_DAY) * (1000 * 60 * 60));
		result += (calendar.get(Calendar.MINUTE) * (1000 * 60));
		result += (calendar.get(Calendar.SECOND) * (1000));
		return result;
	}

	/**
	 * Keeps the calendar day of time and replaces only its clock part, with seconds reset to zero.
	 */
	private long combineTimeOfDay(int hourOfDay, int minute, long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);

		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		return calendar.getTimeInMillis();
	}

	private DatePickerDialog createDateDialog(String title, long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);

		datePickerDialog = new DatePickerDialog(this, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.setTitle(title);
		return datePickerDialog;
	}

	/**
	 * Redraws all four labels from the plan, so each picker callback ends with it even after
	 * setting one label itself.
	 */
	private void refreshDateTimeViews() {
		setDateText((TextView) findViewById(R.id.tv_start_date), plan.getStartTime());
		setTimeText((TextView) findViewById(R.id.tv_start_time), plan.getStartTime());
		setDateText((TextView) findViewById(R.id.tv_end_date), plan.getEndTime());
		setTimeText((TextView) findViewById(R.id.tv_end_time), plan.getEndTime());
	}

	@SuppressLint("SimpleDateFormat")
	private void setDateText(TextView tv, long date) {
		// Values below 1 count as unset and show an empty label.
		if (date < 1)
			tv.setText("");
		else {
			tv.setText(new SimpleDateFormat("yyyy年MM月dd日").format(new Date(date)));
		}
	}

	private TimePickerDialog createTimeDialog(String title, long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);

		timePickerDialog = new TimePickerDialog(this, this, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
		return timePickerDialog;
	}

	/**
	 * Posts the plan as form fields, with one repeated members entry per member id. The reply
	 * arrives in onResult, which dismisses the progress dialog shown here.
	 */
	private void submitPlan() {
		progressDialog.show();

		List<NameValuePair> entityList = new ArrayList<NameValuePair>();
		entityList.add(new BasicNameValuePair("key", currentUser.getKey()));
		entityList.add(new BasicNameValuePair("id", String.valueOf(plan.getPlanId())));
		entityList.add(new BasicNameValuePair("startTime", String.valueOf(plan.getStartTime())));
		entityList.add(new BasicNameValuePair("endTime", String.valueOf(plan.getEndTime())));
		entityList.add(new BasicNameValuePair("title", plan.getTitle()));
		entityList.add(new BasicNameValuePair("remark", ""));

		List<Member> members = plan.getMembers();
		for (Member m : members) {
			entityList.add(new BasicNameValuePair("members", String.valueOf(m.getMemberId())));
		}

		JSONArray array = new JSONArray();
		entityList.add(new BasicNameValuePair("items", array.toString()));

		HttpUtil.post("http://server.example/qz/phone/plan/savePlan", entityList, null,
				PlanBaseInfoActivity.this);

	}

	@SuppressLint("SimpleDateFormat")
	private void setTimeText(TextView tv, long date) {
		if (date < 1)
			tv.setText("");
		else {
			tv.setText(new SimpleDateFormat("HH时mm分").format(new Date(date)));
		}
	}

	/**
	 * Both are registered at the end of onCreate with intent filters named after their classes,
	 * and they call back onAgreePlanMem and onExitPlanMem.
	 */
	private AgreePlanMemRecv agreeReceiver = new AgreePlanMemRecv();
	private ExitPlanMemRecv exitReceiver = new ExitPlanMemRecv();

	/**
	 * Reached from the one-entry long-press menu. selectedMember was set by onItemLongClick before
	 * the menu appeared, and the confirm dialog answers in onComDialogResp.
	 */
	@Override
	public void OnClick(MenuItem mi) {
		confirmDialog.setText("确定删除【" + selectedMember.getName() + "】吗?");
		confirmDialog.show();
	}

	@Override
	public void onExitPlanMem(int planId, int ownerId, int userId, String userNickName, String planTitle) {
		// Broadcasts for a different plan id are ignored.
		if (plan == null || plan.getPlanId() != planId) {
			return;
		}

		List<Member> members = plan.getMembers();
		Member member = null;
		// Only the first member with the id is removed. An unknown id leaves the list unchanged
		// but still refreshes the grid.
		for (Member m : members) {
			if (m.getMemberId() == userId) {
				member = m;
				break;
			}
		}
		if (member != null) {
			members.remove(member);
		}

		memberAdapter.notifyDataSetChanged();
	}

	@Override
	public void onAgreePlanMem(int planId, int ownerId, int memberId, String memberName, String memberImage,
			String planTitle) {
		if (plan == null || plan.getPlanId() != planId) {
			return;
		}

		List<Member> members = plan.getMembers();
		Member member = null;
		for (Member m : members) {
			if (m.getMemberId() == memberId) {
				member = m;
				break;
			}
		}

		// A member who accepted but is not yet listed is added with state 1, and takes the remark
		// name from the saved friend list when one is non-empty. A member already listed just
		// moves to state 1.
		if (member == null) {
			member = new Member(memberId, memberName, memberImage, 1);
			List<Friend> friends = new AppPreferences(this).getFriends();
			for (Friend f : friends) {
				if (f.getId() == memberId) {
					String mark = f.getRemarkName();
					if (mark != null && !mark.equals("")) {
						member.setName(mark);
					}
					break;
				}
			}
			members.add(member);
		} else {
			member.setState(1);
		}

		memberAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResult(Object objResp, String result) {
		ApiResponse resp = ApiResponse.parse(result);
		progressDialog.dismiss();
		// A reply that fails to parse or has no body object is treated as a request failure.
		if (resp == null || resp.getBodyObject() == null) {
			ToastUtil.showToast(this, getString(R.string.req_fail_try_again), Toast.LENGTH_SHORT);
		} else {
			JSONObject body = resp.getBodyObject();
			if (resp.isLoginInvalid()) {
				ToastUtil.showToast(this, getString(R.string.msg_relogin), Toast.LENGTH_SHORT);
			} else if (resp.isFailure()) {
				boolean isDateRight = true;
				boolean hasPlan = false;
				// getBoolean throws on a missing key, so when "date" is absent, hasPlan is never
				// read and the generic save-failure message shows.
				try {
					isDateRight = body.getBoolean("date");
					hasPlan = body.getBoolean("hasPlan");
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (!isDateRight) {
					ToastUtil.showToast(this, "时间有误", Toast.LENGTH_SHORT);
				} else if (hasPlan) {
					ToastUtil.showToast(this, "创建失败,您该时间段已有创建计划", Toast.LENGTH_SHORT);
				} else {
					ToastUtil.showToast(this, getString(R.string.save_fail), Toast.LENGTH_SHORT);
				}
			} else {
				// After the member broadcast, the new id is read from the body. Only a positive id
				// leads to a chat group named after the plan title. Every success path ends with
				// the toast and closes the activity.
				PlanAddMemRecv.sendPlanAddMem(PlanBaseInfoActivity.this, plan.getPlanId(), plan.getOwnerId());
				int planId = -1;
				try {
					planId = body.getInt("id");
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (planId > 0) {
					new GroupCreator().createGroup(PlanBaseInfoActivity.this, currentUser, planId, plan.getTitle(), null);
				}
				ToastUtil.showToast(this, getString(R.string.save_success), Toast.LENGTH_SHORT);
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, and the friend picker in onItemClick is the only request
		// started here.
		if (resultCode != RESULT_OK) {
			return;
		}
		List<Friend> friends = new ArrayList<Friend>();
		try {
			// A parse error keeps whichever friends were read before it, and entries that
			// Friend.fromJson returns as null are skipped.
			JSONArray array = new JSONArray(data.getExtras().getString("data"));
			for (int i = 0, length = array.length(); i < length; i++) {
				JSONObject obj = array.getJSONObject(i);
				Friend user = Friend.fromJson(obj);
				if (user != null) {
					friends.add(user);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		List<Member> members = plan.getMembers();
		// Friends already in the plan are skipped by id. New ones join with state 0, unlike
		// members confirmed by broadcast, who get state 1.
		for (Friend u : friends) {
			int id = u.getId();
			boolean isIn = false;
			for (Member m : members) {
				if (id == m.getMemberId()) {
					isIn = true;
					break;
				}
			}

			if (!isIn) {
				plan.addMember(new Member(u.getId(), u.getNickName(), u.getHeadImg(), 0));
			}
		}

		memberAdapter.setTeammates(plan.getMembers());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_submit:
			// Start must be strictly before end, so equal timestamps are rejected.
			if (plan.getStartTime() >= plan.getEndTime()) {
				ToastUtil.showToast(this, "出发时间不能晚于返程时间", Toast.LENGTH_SHORT);
			} else if (((plan.getEndTime() - plan.getStartTime()) / (1000 * 60 * 60 * 24)) > 20) {
				ToastUtil.showToast(this, "不能多于二十天的行程", Toast.LENGTH_SHORT);
			} else {
				EditText etTitle = (EditText) findViewById(R.id.et_title);
				String title = etTitle.getText().toString().trim();
				if (title.equals("")) {
					ToastUtil.showToast(this, "请输入标题", Toast.LENGTH_SHORT);
				} else {
					plan.setTitle(title);
					// Only a plan with a negative id is posted. An existing plan returns its
					// string form under "info" as the result and closes without a request.
					if (plan.getPlanId() < 0) {
						submitPlan();
					} else {
						Intent intent = new Intent();
						intent.putExtra("info", plan.toString());
						setResult(android.app.Activity.RESULT_CANCELED, intent);
						finish();
					}
				}
			}
			break;

		case R.id.start_date_con:
			pickerType = PlanDateField.START_DATE;
			// An unset start time (below 1) opens the picker on the current moment.
			createDateDialog("发出日期", plan.getStartTime() < 1 ? System.currentTimeMillis() : plan.getStartTime()).show();
			break;

		case R.id.start_time_con:
			pickerType = PlanDateField.START_TIME;
			createTimeDialog("出发时间", plan.getStartTime() < 1 ? System.currentTimeMillis() : plan.getStartTime()).show();
			break;

		case R.id.end_date_con:
			pickerType = PlanDateField.END_DATE;
			createDateDialog("返程日期", plan.getEndTime() < 1 ? System.currentTimeMillis() : plan.getEndTime()).show();
			break;

		case R.id.end_time_con:
			pickerType = PlanDateField.END_TIME;
			createTimeDialog("出发时间", plan.getEndTime() < 1 ? System.currentTimeMillis() : plan.getEndTime()).show();
			break;

		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	public void onComDialogResp(ComDialog dialog, Object attach, int state) {
		// Removal uses the member id saved at long-press time, and the adapter is then given the
		// plan's list again.
		if (state == ComDialog.STATE_OK) {
			plan.removeMember(selectedMember.getMemberId());
			memberAdapter.setTeammates(plan.getMembers());
		} else {
			System.out.println("jin >>> state:" + state + "  ");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plan_base_info);

		TextView tv = (TextView) findViewById(R.id.tvTitle);
		tv.setText(getResources().getString(R.string.schedule_base_info));

		timePickerDialog = new TimePickerDialog(this, this, 0, 0, true);

		AutoHeightGrieView teammateGv = (AutoHeightGrieView) findViewById(R.id.teamate_gridview);
		memberAdapter = new TeammateAdapter(this);
		teammateGv.setAdapter(memberAdapter);
		teammateGv.setOnItemClickListener(this);
		teammateGv.setOnItemLongClickListener(this);

		findViewById(R.id.start_date_con).setOnClickListener(this);
		findViewById(R.id.start_time_con).setOnClickListener(this);
		findViewById(R.id.end_date_con).setOnClickListener(this);
		findViewById(R.id.end_time_con).setOnClickListener(this);

		currentUser = new AppPreferences(this).getAccount();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("info")) {
			plan = Plan.fromJson(bundle.getString("info"));
			// A plan that fails to parse ends the screen here, before any listener or receiver is
			// set.
			if (plan == null) {
				ToastUtil.showToast(this, "信息有误", Toast.LENGTH_SHORT);
				finish();
				return;
			}
		} else {
			// A new plan has id -1, which later makes submit post it, and its owner is the
			// signed-in user.
			plan = new Plan(-1, "", currentUser.getId(), System.currentTimeMillis(), System.currentTimeMillis());
		}

		refreshDateTimeViews();

		EditText etTitle = (EditText) findViewById(R.id.et_title);
		etTitle.setText(plan.getTitle());

		memberAdapter.setTeammates(plan.getMembers());

		// The menu holds one delete entry, and picking it reaches OnClick.
		menuDialog = new TextMenuDialog(this);
		List<MenuItem> menuItems = new ArrayList<MenuItem>();
		menuItems.add(new MenuItem(0, "删除"));

		menuDialog.setItems(menuItems);
		menuDialog.setListener(this);

		confirmDialog = new ComDialog(this);
		confirmDialog.setListener(this);

		progressDialog = new TouMapsProgressDialog(this);

		findViewById(R.id.btn_submit).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);

		agreeReceiver.setListener(this);
		this.registerReceiver(agreeReceiver, new IntentFilter(AgreePlanMemRecv.class.getCanonicalName()));
		exitReceiver.setListener(this);
		this.registerReceiver(exitReceiver, new IntentFilter(ExitPlanMemRecv.class.getCanonicalName()));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// A time-type pickerType matches neither branch here, so only the labels are redrawn.
		if (pickerType == PlanDateField.START_DATE) {
			long date = combineDateAndTime(year, monthOfYear, dayOfMonth, plan.getStartTime());
			setDateText((TextView) findViewById(R.id.tv_start_date), date);
			plan.setStartTime(date);
		} else if (pickerType == PlanDateField.END_DATE) {
			long date = combineDateAndTime(year, monthOfYear, dayOfMonth, plan.getEndTime());
			setDateText((TextView) findViewById(R.id.tv_end_date), date);
			plan.setEndTime(date);
		}
		refreshDateTimeViews();
	}

	@Override
	protected void onDestroy() {
		// plan is null only when onCreate returned before registering the receivers
		if (plan != null) {
			this.unregisterReceiver(agreeReceiver);
			this.unregisterReceiver(exitReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The grid's last cell acts as the add button. The ids of current members go along as
		// notShowIds, and the chosen friends come back through onActivityResult.
		if (position == parent.getCount() - 1) {
			Intent intent = new Intent(this, SelectFriendActivity.class);

			List<Member> members = plan.getMembers();
			int[] ids = new int[members.size()];
			for (int i = 0; i < members.size(); i++) {
				ids[i] = members.get(i).getMemberId();
			}
			intent.putExtra("notShowIds", ids);
			this.startActivityForResult(intent, 0);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		boolean handle = true;
		// Returning false for the add cell leaves the long press unconsumed. Any other cell takes
		// its member from the adapter by position and opens the delete menu.
		if (position == parent.getCount() - 1) {
			handle = false;
		} else {
			selectedMember = memberAdapter.getTeammates().get(position);
			menuDialog.show();
		}
		return handle;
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
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// The picked hour and minute replace the clock part of the matching timestamp, while its
		// day stays the same.
		if (pickerType == PlanDateField.START_TIME) {
			long time = combineTimeOfDay(hourOfDay, minute, plan.getStartTime());
			setTimeText((TextView) findViewById(R.id.tv_start_time), time);
			plan.setStartTime(time);
		} else if (pickerType == PlanDateField.END_TIME) {
			long time = combineTimeOfDay(hourOfDay, minute, plan.getEndTime());
			setTimeText((TextView) findViewById(R.id.tv_end_time), time);
			plan.setEndTime(time);
		}
		refreshDateTimeViews();
	}
}
