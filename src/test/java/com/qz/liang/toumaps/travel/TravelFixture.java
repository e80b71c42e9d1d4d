package com.qz.liang.toumaps.travel;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.TestSupport;
import com.qz.liang.toumaps.activity.HomePageFuncActivity;
import com.qz.liang.toumaps.business.AppState;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.service.travel.LocationService;
import com.qz.liang.toumaps.util.timer.PeriodicTimer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A group on the server (owner, teammate, a plan that runs now), the device's fix, and screen helpers. */
class TravelFixture {

	/** Where the device is: the West Lake. */
	static final double LAT = 30.246, LNG = 120.15;

	UserInfo owner, mate;
	int planId;

	/** Owner and teammate are friends; the owner saves a plan from an hour ago to two hours on, the teammate joins. */
	static TravelFixture group(long startOffset, long endOffset) throws Exception {
		TravelFixture f = new TravelFixture();
		f.owner = TestSupport.newUser("队长");
		f.mate = TestSupport.newUser("队员");
		TestSupport.makeFriends(f.owner, f.mate);
		long now = System.currentTimeMillis();
		f.planId = ((JSONObject) TestSupport.post("plan/savePlan", "key", f.owner.getKey(), "id", "-1", "title", "西湖一日",
				"startTime", String.valueOf(now + startOffset), "endTime", String.valueOf(now + endOffset), "remark", "",
				"items", "[]", "members", String.valueOf(f.mate.getId()))).getInt("id");
		TestSupport.post("plan/joinPlan", "key", f.mate.getKey(), "id", String.valueOf(f.planId));
		return f;
	}

	static TravelFixture group() throws Exception {
		return group(-3600000L, 7200000L);
	}

	/** Resets the app's global travel state (statics) between tests. */
	static void reset() throws Exception {
		TestSupport.startServer();
		AppState.setVisibleMode(true);
		AppState.setHelpMode(false);
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The device's last known gps fix. */
	static void fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** A user's position uploaded as the app does it (LocationService → travel/updatePos). */
	void upload(UserInfo u, double lat, double lng, boolean help) throws Exception {
		TestSupport.post("travel/updatePos", "planId", String.valueOf(planId), "userId", String.valueOf(u.getId()),
				"lat", String.valueOf(lat), "lng", String.valueOf(lng), "isHelp", help ? "1" : "0");
	}

	/** findTravelPos as the teammate's map reads it. */
	JSONObject travel() {
		try {
			return (JSONObject) TestSupport.post("travel/findTravelPos", "key", mate.getKey(), "planId",
					String.valueOf(planId));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The uploaded position of a user, or null. */
	JSONObject position(UserInfo u) {
		JSONArray a = travel().optJSONArray("members");
		for (int i = 0; i < a.length(); i++)
			if (a.optJSONObject(i).optInt("userId") == u.getId())
				return a.optJSONObject(i);
		return null;
	}

	boolean parked() {
		return travel().optJSONObject("park").optBoolean("isSetParking");
	}

	JSONObject rejoin() {
		return travel().optJSONObject("rejoin");
	}

	/** The owner sets the rejoin point 100 m north through the server, at the given time (ms after midnight sent). */
	void rejoinAt(long time) throws Exception {
		long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		TestSupport.post("travel/setRejoinPos", "key", owner.getKey(), "planId", String.valueOf(planId), "lat",
				String.valueOf(LAT + 0.0009), "lng", String.valueOf(LNG), "time", String.valueOf(time - midnight));
	}

	/** The owner parks 100 m west through the server. */
	void park() throws Exception {
		TestSupport.post("travel/setParking", "key", owner.getKey(), "planId", String.valueOf(planId), "lat",
				String.valueOf(LAT), "lng", String.valueOf(LNG - 0.00104));
	}

	/** The user logs in, the device has its fix, the location service runs and the launcher opens on the travel tab. */
	static ActivityController<HomePageFuncActivity> home(UserInfo u) {
		TestSupport.login(u);
		fix(LAT, LNG);
		Robolectric.setupService(LocationService.class);
		return Robolectric.buildActivity(HomePageFuncActivity.class).setup();
	}

	/** Runs the main looper's clock on (the location stand-in's 30 s scans, layout frames). */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper for a while in real time, letting the app's requests come back. */
	static void pause(long ms) {
		long end = System.currentTimeMillis() + ms;
		TestSupport.waitFor("time", () -> System.currentTimeMillis() > end);
	}

	/** The timer threads running now that call back a listener of the type. */
	static long timers(Class<?> listener) {
		try {
			Field f = PeriodicTimer.class.getDeclaredField("listener");
			f.setAccessible(true);
			long n = 0;
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t instanceof PeriodicTimer && t.isAlive() && listener.isInstance(f.get(t)))
					n++;
			return n;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** All views of the class under the root. */
	static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
		return found;
	}

	static void touch(View v, int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** Taps the middle of a tag on the map. */
	static void tapOn(View map, View tag) {
		int[] m = new int[2], t = new int[2];
		map.getLocationInWindow(m);
		tag.getLocationInWindow(t);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			touch(map, action, t[0] - m[0] + tag.getWidth() / 2, t[1] - m[1] + tag.getHeight() / 2);
	}

	/** The popup shown last. */
	static PopupWindow popup() {
		PopupWindow p = shadowOf(app()).getLatestPopupWindow();
		assertNotNull("a popup", p);
		return p;
	}

	/** The text of the latest toast (ToastUtil's view or a plain one), or null. */
	static String toast() {
		return TestSupport.toast();
	}

	/** The rows of the dialog shown last (the position list). */
	static List<View> rows() {
		return rowsOf(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/** The rows the adapter of the list under the root makes now. */
	static List<View> rowsOf(View root) {
		ListView lv = (ListView) root.findViewById(R.id.listview);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			rows.add(lv.getAdapter().getView(i, null, lv));
		return rows;
	}

	static List<String> names(List<View> rows, int id) {
		List<String> names = new ArrayList<String>();
		for (View row : rows)
			names.add(text(row, id));
		return names;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Confirms the dialog shown last (ComDialog's OK). */
	static String confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		String text = text(d.getWindow().getDecorView(), R.id.tv_content);
		d.findViewById(R.id.con_pos).performClick();
		return text;
	}

	/** Taps an item of the popup shown last. */
	static void menuItem(int id) {
		popup().getContentView().findViewById(id).performClick();
	}

	/** Drags the rejoin icon of the drag popup shown last to x, y and lets go. */
	static void drag(int x, int y) {
		View v = popup().getContentView();
		touch(v, MotionEvent.ACTION_DOWN, v.getWidth() - 40, 30);
		touch(v, MotionEvent.ACTION_MOVE, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
	}

	/** Two minutes on (or now, late in the day), to the minute: a rejoin time the picker takes. */
	static Calendar soon() {
		Calendar at = Calendar.getInstance();
		if (at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE) < 23 * 60 + 58)
			at.add(Calendar.MINUTE, 2);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		return at;
	}

	/** Opens the time picker from the time popup shown last and sets the time. */
	static void pickTime(Calendar at) {
		menuItem(R.id.etHour);
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
