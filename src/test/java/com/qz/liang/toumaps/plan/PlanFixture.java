package com.qz.liang.toumaps.plan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.TestSupport;
import com.qz.liang.toumaps.activity.HomePageFuncActivity;
import com.qz.liang.toumaps.activity.friend.SelectFriendActivity;
import com.qz.liang.toumaps.activity.plan.EditPlanActivity;
import com.qz.liang.toumaps.business.MenuItemId;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.widget.plan.PlanDayScheduleView;
import com.qz.liang.toumaps.widget.plan.ScheduleListView;
import com.qz.liang.toumaps.widget.sortlist.SortListView;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.im.ECGroupMember;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Plan-area helpers for the tests: server set-up through its API, and the app's screens. */
class PlanFixture {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Local time: day d from today (0 = today) at hour h. */
	static long at(int day, int hour) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, day);
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), hour, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** A new item as savePlan takes it (time of day in hours). */
	static JSONObject item(int day, int index, int type, String con, int hour) throws Exception {
		return new JSONObject().put("id", -1).put("day", day).put("index", index).put("type", type).put("con", con)
				.put("time", hour * 3600000L);
	}

	/** Saves a plan through the server's API (id -1 creates); returns the reply's body. */
	static JSONObject save(UserInfo owner, int id, String title, long start, long end, JSONArray items,
			UserInfo... members) throws Exception {
		List<String> kv = new ArrayList<String>(Arrays.asList("key", owner.getKey(), "id", "" + id, "startTime",
				"" + start, "endTime", "" + end, "title", title, "remark", "带伞", "items", items.toString()));
		for (UserInfo m : members)
			kv.addAll(Arrays.asList("members", "" + m.getId()));
		return (JSONObject) TestSupport.post("plan/savePlan", kv.toArray(new String[0]));
	}

	/** A plan from tomorrow 08:00 to the day after next 18:00 (3 days) with the given items. */
	static int plan(UserInfo owner, String title, JSONArray items, UserInfo... members) throws Exception {
		return save(owner, -1, title, at(1, 8), at(3, 18), items, members).getInt("id");
	}

	static JSONObject detail(UserInfo u, int planId) throws Exception {
		return (JSONObject) TestSupport.post("plan/getPlanDetail", "key", u.getKey(), "planId", String.valueOf(planId));
	}

	static JSONArray list(UserInfo u, boolean created) throws Exception {
		return (JSONArray) TestSupport.post(created ? "plan/findCreateList" : "plan/findRecvList", "key", u.getKey());
	}

	/** The home page opened on its plans tab, as the logged-in user. */
	static HomePageFuncActivity home() {
		Intent i = HomePageFuncActivity.createIntent(app(), MenuItemId.PLAN);
		return Robolectric.buildActivity(HomePageFuncActivity.class, i).setup().get();
	}

	static View planTab(HomePageFuncActivity home) {
		return home.getSupportFragmentManager().findFragmentByTag("tab_plan").getView();
	}

	static ListView planList(HomePageFuncActivity home) {
		return (ListView) planTab(home).findViewById(R.id.listview);
	}

	/** The texts of the rows the list's adapter makes. */
	static List<String> rows(ListView lv) {
		List<String> l = new ArrayList<String>();
		Adapter ad = lv.getAdapter();
		for (int i = 0; i < ad.getCount(); i++)
			l.add(texts(ad.getView(i, null, lv)));
		return l;
	}

	static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText().toString() + "|";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (((ViewGroup) v).getChildAt(i).getVisibility() == View.VISIBLE)
					sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	static String date(long t) {
		return new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date(t));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The last toast's text (ToastUtil's own view). */
	static String toast() {
		return TestSupport.toast();
	}

	/** Opens the plan editor as the list does and waits for the plan. */
	static EditPlanActivity open(int planId) {
		Intent i = new Intent(app(), EditPlanActivity.class).putExtra("id", planId);
		EditPlanActivity a = Robolectric.buildActivity(EditPlanActivity.class, i).setup().get();
		TestSupport.waitFor("plan shown", () -> text(a, R.id.tv_days).length() > 0 || a.isFinishing());
		return a;
	}

	static <T extends Activity> T started(Activity caller, Class<T> cls) {
		return started(caller, cls, new IntentForResult[1]);
	}

	/** Runs the activity the caller started for a result, as the system would. */
	static <T extends Activity> T started(Activity caller, Class<T> cls, IntentForResult[] req) {
		req[0] = shadowOf(caller).getNextStartedActivityForResult();
		if (req[0] == null || !cls.getName().equals(req[0].intent.getComponent().getClassName()))
			throw new AssertionError("expected " + cls.getSimpleName() + " to be started");
		return Robolectric.buildActivity(cls, req[0].intent).setup().get();
	}

	/** Hands a finished activity's result back to its caller. */
	static void back(Activity caller, IntentForResult req, Activity callee) {
		if (!callee.isFinishing())
			throw new AssertionError(callee.getClass().getSimpleName() + " did not close");
		shadowOf(caller).receiveResult(req.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/** In the friend picker the caller opened, ticks these friends and confirms; returns those offered. */
	static List<String> pickFriends(Activity caller, String... names) {
		IntentForResult[] req = new IntentForResult[1];
		SelectFriendActivity p = started(caller, SelectFriendActivity.class, req);
		ListView lv = ((SortListView) p.findViewById(R.id.sortListView)).getListView();
		TestSupport.waitFor("friends listed", () -> lv.getAdapter().getCount() > 0);
		List<String> offered = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			String name = ((TextView) row.findViewById(R.id.tvName)).getText().toString();
			offered.add(name);
			for (String n : names)
				if (n.equals(name))
					row.performClick();
		}
		p.findViewById(R.id.btn_ok).performClick();
		back(caller, req[0], p);
		return offered;
	}

	static <T extends View> T find(View root, Class<T> cls) {
		if (cls.isInstance(root))
			return cls.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T t = find(((ViewGroup) root).getChildAt(i), cls);
				if (t != null)
					return t;
			}
		return null;
	}

	static PlanDayScheduleView day(Activity editor, int n) {
		return (PlanDayScheduleView) ((ViewGroup) editor.findViewById(R.id.items_con)).getChildAt(n - 1);
	}

	static List<String> dayRows(Activity editor, int n) {
		return rows(find(day(editor, n), ScheduleListView.class));
	}

	/** A long press on row pos, as the list reports it. */
	static void longPress(AdapterView<?> av, int pos) {
		av.getOnItemLongClickListener().onItemLongClick(av, av.getAdapter().getView(pos, null, av), pos, pos);
	}

	static void click(AdapterView<?> av, int pos) {
		av.performItemClick(av.getAdapter().getView(pos, null, av), pos, pos);
	}

	interface Check {
		boolean holds() throws Exception;
	}

	/** waitFor for conditions that look up the server. */
	static void await(String what, Check c) {
		TestSupport.waitFor(what, () -> {
			try {
				return c.holds();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** The accounts in an IM group, as the IM reports them. */
	static List<String> groupMembers(String groupId) {
		List<String> out = new ArrayList<String>();
		boolean[] done = { false };
		ECDevice.getECGroupManager().queryGroupMembers(groupId, new ECGroupManager.OnQueryGroupMembersListener() {
			@Override
			public void onComplete(ECError error) {
			}

			@Override
			public void onQueryGroupMembersComplete(ECError error, List<ECGroupMember> members) {
				for (ECGroupMember m : members)
					out.add(m.getVoipAccount());
				done[0] = true;
			}
		});
		TestSupport.waitFor("IM group members", () -> done[0]);
		return out;
	}

	/** Clicks a date field and picks that day in its picker. */
	static void setDate(Activity a, int fieldId, long day) {
		a.findViewById(fieldId).performClick();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(day);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		pressOk();
	}

	/** Clicks a time field and picks hour:minute in its picker. */
	static void setTime(Activity a, int fieldId, int hour, int minute) {
		a.findViewById(fieldId).performClick();
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(hour, minute);
		pressOk();
	}

	/**
	 * Runs the main looper's tasks one by one, the clock moving 5 ms after each (at most 2 s): the
	 * drag list's animations repost themselves at once and end only when the clock moves on.
	 */
	static void settle() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 400 && !Duration.ZERO.equals(looper.getNextScheduledTaskTime()); i++) {
			looper.runOneTask();
			ShadowSystemClock.advanceBy(Duration.ofMillis(5));
		}
	}

	/** Scrolls the list into view and drags its row from by touch (through the window) onto row to. */
	static void drag(ListView lv, int from, int to) {
		settle();
		View sv = find(lv.getRootView(), ScrollView.class);
		int[] at = new int[2], top = new int[2];
		lv.getLocationOnScreen(at);
		sv.getLocationOnScreen(top);
		sv.scrollBy(0, at[1] - top[1]);
		settle();
		View src = lv.getChildAt(from - lv.getFirstVisiblePosition());
		View dst = lv.getChildAt(to - lv.getFirstVisiblePosition());
		lv.getLocationOnScreen(at);
		float x = at[0] + src.getWidth() / 2f, y = at[1] + src.getTop() + src.getHeight() / 2f;
		float endY = at[1] + dst.getTop() + dst.getHeight() * (to > from ? 0.9f : 0.1f);
		View root = lv.getRootView();
		long down = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// No looper turns until the finger lifts: the list's edge scroller reposts itself at once and
		// would spin forever on the test's stopped clock; lifting the finger stops it.
		for (int i = 1; i <= 10; i++)
			root.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, x, y + (endY - y) * i / 10, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x, endY, 0));
		settle();
	}

	/** Clicks the row with this text in the latest menu dialog. */
	static void menu(String text) {
		if (!TestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text))
			throw new AssertionError("no menu row " + text);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.con_pos).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses the positive button of the latest picker dialog. */
	static void pressOk() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
