package com.qz.liang.toumaps.travel;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.TestSupport;
import com.qz.liang.toumaps.business.AppState;
import com.qz.liang.toumaps.entity.UserInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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

	/** Resets the app's global travel state between tests. */
	static void reset() throws Exception {
		TestSupport.startServer();
		AppState.setEnabled(true);
		AppState.setDebugMode(false);
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The device's last known gps fix. */
	static void fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** A user's position uploaded as the app does it (LocationService → travel/updatePos). */
	void upload(UserInfo u, double lat, double lng, boolean help) throws Exception {
		TestSupport.post("travel/updatePos", "planId", String.valueOf(planId), "userId", String.valueOf(u.getId()),
				"lat", String.valueOf(lat), "lng", String.valueOf(lng), "isHelp", help ? "1" : "0");
	}

	/** findTravelPos as the given user sees it. */
	JSONObject travel(UserInfo u) throws Exception {
		return (JSONObject) TestSupport.post("travel/findTravelPos", "key", u.getKey(), "planId", String.valueOf(planId));
	}

	/** The uploaded position of a user, or null. */
	JSONObject position(UserInfo u) throws Exception {
		JSONArray a = travel(owner).getJSONArray("members");
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).getInt("userId") == u.getId())
				return a.getJSONObject(i);
		return null;
	}

	/** The owner sets the rejoin point through the server, at the given absolute time. */
	void rejoinAt(long time) throws Exception {
		TestSupport.post("travel/setRejoinPos", "key", owner.getKey(), "planId", String.valueOf(planId), "lat",
				String.valueOf(LAT + 0.001), "lng", String.valueOf(LNG), "time", String.valueOf(time - midnight()));
	}

	static long midnight() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** Runs the main looper's clock on (the location stand-in's 30 s scans, layout frames). */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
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

	/** A tap (down, up) at x, y of the view, given to its touch handling. */
	static void tap(View v, int x, int y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
		v.dispatchTouchEvent(down);
		v.dispatchTouchEvent(up);
	}

	/** Taps the middle of a tag. */
	static void tapOn(View map, View tag) {
		int[] m = new int[2], t = new int[2];
		map.getLocationInWindow(m);
		tag.getLocationInWindow(t);
		tap(map, t[0] - m[0] + tag.getWidth() / 2, t[1] - m[1] + tag.getHeight() / 2);
	}

	/** The popup shown last. */
	static PopupWindow popup() {
		PopupWindow p = shadowOf(app()).getLatestPopupWindow();
		assertNotNull("a popup", p);
		return p;
	}

	/** The text of the latest toast (ToastUtil's view or a plain one), or null. */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null)
			return null;
		if (t.getView() != null && t.getView().findViewById(R.id.tvText) != null)
			return ((TextView) t.getView().findViewById(R.id.tvText)).getText().toString();
		return ShadowToast.getTextOfLatestToast();
	}
}
