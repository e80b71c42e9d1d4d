/*
 * Drives the group map screen (MapActivity) through Robolectric against the shared travel fixture.
 * The first test opens it from a spot's detail screen and walks its parking, people, rejoin,
 * centring and satellite menus. The second checks that each of two push types closes both the
 * group map and the simple-mode screen, with one toast each. The third opens it with no login and
 * no plan. Each test starts from TravelFixture.reset() in setUp, and the helpers satellite and
 * started turn menu taps and started intents into plain checks.
 */
package com.qz.liang.toumaps.travel;

import static com.qz.liang.toumaps.TestSupport.waitFor;
import static com.qz.liang.toumaps.travel.TravelFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;
import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.TestSupport;
import com.qz.liang.toumaps.activity.account.AccountActivity;
import com.qz.liang.toumaps.activity.account.LoginActivity;
import com.qz.liang.toumaps.activity.plan.EditPlanActivity;
import com.qz.liang.toumaps.activity.scenic.ScenicDetailActivity;
import com.qz.liang.toumaps.activity.travel.MapActivity;
import com.qz.liang.toumaps.activity.travel.ShareScenicActivity;
import com.qz.liang.toumaps.activity.travel.SimpleModeTravelActivity;
import com.qz.liang.toumaps.business.travel.PlanTracker;
import com.qz.liang.toumaps.service.travel.LocationService;
import com.qz.liang.toumaps.widget.map.bdtravel.TravelMapView;
import com.qz.liang.toumaps.widget.map.travel.tag.ParkingView;
import com.qz.liang.toumaps.widget.map.travel.tag.RejoinTagView;
import com.qz.liang.toumaps.widget.map.travel.tag.TagFrienInMapView;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The group map of a scenic spot (MapActivity), opened from the spot's detail. */
@RunWith(RobolectricTestRunner.class)
public class GroupMapActivityTest {

	/** The spot seeded as id 1 (白云山) and its centre. */
	private static final double SPOT_LAT = 23.185, SPOT_LNG = 113.3;

	@Before
	public void setUp() throws Exception {
		// Called before every test, so each one starts from the fixture's reset state and not from
		// what the previous test left behind.
		TravelFixture.reset();
	}

	/** Opens the satellite menu and taps the item with the image. */
	private static void satellite(Activity a, int image) {
		// The first resource opens the satellite menu and the second is the item wanted. Every
		// ImageView whose drawable came from each resource is clicked, and the loop order opens
		// the menu before it looks for the item.
		View menu = a.findViewById(R.id.satelliteMenu);
		for (int res : new int[] { R.drawable.ic_sate_menu, image })
			for (ImageView v : views(menu, ImageView.class))
				if (shadowOf(v.getDrawable()).getCreatedFromResId() == res)
					v.performClick();
	}

	private static String started(Activity a) {
		// getNextStartedActivity consumes the intent. Tests that need its extras peek first and
		// call this afterwards. Null means nothing has been started since the last consume.
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void spotMapShowsTheGroupAroundTheSpotWithItsTitleAndSatelliteMenus() throws Exception {
		TravelFixture g = TravelFixture.group();
		// 0.0003° north of the spot is about 33 m, since one degree of latitude is roughly 111 km.
		// The wait below expects this teammate as a tag inside the map.
		g.upload(g.mate, SPOT_LAT + 0.0003, SPOT_LNG, false);
		TestSupport.login(g.owner);
		// My own fix is the fixture's LAT/LNG. Parking and the my-centre button are both checked
		// against it below.
		fix(LAT, LNG);
		Robolectric.setupService(LocationService.class);
		ScenicDetailActivity detail = Robolectric
				.buildActivity(ScenicDetailActivity.class, new Intent().putExtra("id", 1)).setup().get();
		waitFor("the spot's map asked for", () -> {
			detail.findViewById(R.id.btn_op).performClick();
			return shadowOf(detail).peekNextStartedActivity() != null;
		});
		// Building MapActivity from the intent the detail screen started is what makes this the
		// spot's map. The asserts below expect it centred on SPOT_LAT/SPOT_LNG.
		MapActivity m = Robolectric.buildActivity(MapActivity.class, shadowOf(detail).getNextStartedActivity())
				.setup().get();
		TravelMapView map = (TravelMapView) m.findViewById(R.id.map);
		waitFor("the teammate by the spot", () -> views(map, TagFrienInMapView.class).size() == 1);
		LatLng centre = map.screenToLatlng(map.getWidth() / 2, map.getHeight() / 2);
		assertEquals(SPOT_LAT, centre.latitude, 1e-5);
		assertEquals(SPOT_LNG, centre.longitude, 1e-5);
		waitFor("my fix", () -> map.getMyLocation() != null);

		// Parking marked from the position menu shows as a tag at once. It reaches the server
		// asynchronously, stored at my fix's latitude.
		m.findViewById(R.id.btnPosMark).performClick();
		menuItem(R.id.btnStopMark);
		assertEquals(1, views(map, ParkingView.class).size());
		waitFor("parking at my fix on the server", g::parked);
		assertEquals(LAT, g.travel().getJSONObject("park").getDouble("pLat"), 1e-9);

		m.findViewById(R.id.btnPeopleMark).performClick();
		View people = popup().getContentView();
		assertEquals(View.VISIBLE, people.findViewById(R.id.menuSetRejoin).getVisibility());
		menuItem(R.id.menuPos);
		// Row 0 is the select-all row and row 1 the teammate. Tapping row 1 removes the teammate's
		// tag from the map.
		assertEquals("[全选, 队员]", names(rowsOf(people), R.id.tvName).toString());
		rowsOf(people).get(1).performClick();
		assertTrue(views(map, TagFrienInMapView.class).isEmpty());
		m.findViewById(R.id.btnPeopleMark).performClick();
		menuItem(R.id.menuSetRejoin);
		// The rejoin point is dragged into place, a time is picked and then confirmed. The server
		// keeps the exact millisecond of the picked time.
		drag(160, 160);
		Calendar at = soon();
		pickTime(at);
		menuItem(R.id.btnOk);
		waitFor("the rejoin point set from the spot's map", () -> g.rejoin().optBoolean("isSet"));
		assertEquals(at.getTimeInMillis(), g.rejoin().getLong("time"));
		assertEquals(1, views(map, RejoinTagView.class).size());

		m.findViewById(R.id.btnPosMark).performClick();
		// Centring on my fix moves the map centre from the spot to LAT.
		menuItem(R.id.btnMyCentermark);
		assertEquals(LAT, map.screenToLatlng(map.getWidth() / 2, map.getHeight() / 2).latitude, 1e-5);

		satellite(m, R.drawable.ic_menu_share);
		View share = popup().getContentView();
		// The scenic-detail item is visible because this map was opened for a spot. The no-plan
		// test below sees it GONE.
		assertEquals(View.VISIBLE, share.findViewById(R.id.item_scenic_detail).getVisibility());
		menuItem(R.id.item_share);
		assertEquals(ShareScenicActivity.class.getName(), started(m));
		satellite(m, R.drawable.ic_menu_share);
		menuItem(R.id.item_scenic_detail);
		// The detail screen is reopened for spot id 1. Peek reads the extra before started
		// consumes the intent.
		assertEquals(1, shadowOf(m).peekNextStartedActivity().getIntExtra("id", 0));
		assertEquals(ScenicDetailActivity.class.getName(), started(m));
		satellite(m, R.drawable.ic_menu_plan);
		// The plan item opens EditPlanActivity with the group's plan id. The people item opens
		// AccountActivity because someone is logged in, whereas the no-login test gets
		// LoginActivity.
		assertEquals(g.planId, shadowOf(m).peekNextStartedActivity().getIntExtra("id", 0));
		assertEquals(EditPlanActivity.class.getName(), started(m));
		satellite(m, R.drawable.ic_menu_people);
		assertEquals(AccountActivity.class.getName(), started(m));
	}

	@Test
	public void thePlanDeletedOrMeRemovedClosesEachGroupMapOnce() throws Exception {
		TravelFixture g = TravelFixture.group();
		TestSupport.login(g.mate);
		JSONObject msg = new JSONObject().put("planId", g.planId).put("authorId", g.owner.getId()).put("title", "x");
		for (int type : new int[] { 7, 9 }) {
			ActivityController<MapActivity> m = Robolectric.buildActivity(MapActivity.class).setup();
			ActivityController<SimpleModeTravelActivity> s = Robolectric.buildActivity(SimpleModeTravelActivity.class)
					.setup();
			// Waits until both screens have their plan: the map's plan item starts an activity
			// (consumed by started) and the simple screen shows a start time.
			waitFor("the plan on both maps", () -> {
				satellite(m.get(), R.drawable.ic_menu_plan);
				return started(m.get()) != null && !text(s.get().getWindow().getDecorView(), R.id.tv_start_time).isEmpty();
			});
			int toasts = ShadowToast.shownToastCount();
			TestSupport.push(g.mate, type, msg);
			assertEquals("push " + type, toasts + 2, ShadowToast.shownToastCount());
			assertEquals("行程已被删除", toast());
			assertTrue(m.get().isFinishing() && s.get().isFinishing());
			// Destroying both controllers keeps this round's screens from answering the next
			// round's push, which would throw off the toast count.
			m.pause().stop().destroy();
			s.pause().stop().destroy();
		}
	}

	@Test
	public void withoutAccountOrPlanTheMenusSaySoAndAccountLogsIn() throws Exception {
		// No login and no plan, so the position menu and the plan item each answer with a toast
		// instead of acting.
		ActivityController<MapActivity> c = Robolectric.buildActivity(MapActivity.class).setup();
		MapActivity m = c.get();
		m.findViewById(R.id.btnPosMark).performClick();
		assertEquals("当前没有行程", toast());
		satellite(m, R.drawable.ic_menu_plan);
		assertEquals("当前时间没有行程", toast());
		assertNull(started(m));
		satellite(m, R.drawable.ic_menu_people);
		assertEquals(LoginActivity.class.getName(), started(m));
		satellite(m, R.drawable.ic_menu_share);
		assertEquals(View.GONE, popup().getContentView().findViewById(R.id.item_scenic_detail).getVisibility());

		// timers counts live timers of PlanTracker, including the map's own position poll. For
		// example, 3 timers give others = 2, so pausing must drop the count to 2 and resuming
		// bring it back to exactly 3.
		long others = timers(PlanTracker.class) - 1;
		c.pause();
		waitFor("no position poll timer while the map is away", () -> timers(PlanTracker.class) == others);
		c.resume();
		assertEquals(others + 1, timers(PlanTracker.class));
	}
}
