/*
 * Checks when LocationService produces fixes and where each one goes: broadcasts with the
 * LocationClientRecv action for the maps, and positions uploaded to the server for the tracked
 * plan. track imitates the broadcast a screen sends to have the service follow a plan. fixes
 * filters every broadcast the app has sent down to the fix ones. One test covers a plan not yet
 * started, a current plan, help mode and a destroyed service. The other covers the home tab
 * outside any plan, across pause and resume.
 */
package com.qz.liang.toumaps.travel;

import static com.qz.liang.toumaps.TestSupport.waitFor;
import static com.qz.liang.toumaps.travel.TravelFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.TestSupport;
import com.qz.liang.toumaps.activity.HomePageFuncActivity;
import com.qz.liang.toumaps.business.AppState;
import com.qz.liang.toumaps.service.travel.LocationService;
import com.qz.liang.toumaps.widget.map.bdtravel.TravelMapView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** LocationService (started at start-up): when it locates, and where each fix goes. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

	@Before
	public void setUp() throws Exception {
		TravelFixture.reset();
	}

	/** The fixes the service has handed to the maps so far. */
	private static List<Intent> fixes() {
		// Rescans all broadcasts sent so far on each call, so the list only grows and the newest
		// fix is last.
		List<Intent> l = new ArrayList<Intent>();
		for (Intent i : shadowOf(app()).getBroadcastIntents())
			if ("com.qz.liang.toumaps.LocationClientRecv".equals(i.getAction()))
				l.add(i);
		return l;
	}

	/** A screen with the plan tells the service to track it (as the maps' onPlanList do). */
	private static void track(int planId) {
		app().sendBroadcast(new Intent("com.qz.liang.toumaps.LocationManageRecv").putExtra("actionType", 10)
				.putExtra("planId", planId).putExtra("isHelp", false));
	}


	@Test
	public void fixesGoOutOnlyInThePlanTimeToMapsAndServerWithTheHelpFlag() throws Exception {
		List<String> started = new ArrayList<String>();
		// Drains the services started at app start-up, which must be exactly these two, in this
		// order.
		for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null;)
			started.add(i.getComponent().getShortClassName());
		assertEquals("[.service.travel.LocationService, .service.travel.TravelService]", started.toString());
		TravelFixture g = TravelFixture.group(3600000L, 7200000L);
		TestSupport.login(g.owner);
		fix(LAT, LNG);
		LocationService service = Robolectric.setupService(LocationService.class);
		track(g.planId);
		// A full 30 s interval between two pauses gives the service every chance to fix. None may
		// appear while the plan has not started.
		pause(800);
		idle(30000);
		pause(800);
		assertTrue("no fix before the plan starts", fixes().isEmpty());
		assertNull(g.position(g.owner));

		long now = System.currentTimeMillis();
		// This plan runs from an hour ago to half an hour ahead, so it is current. Tracking it
		// yields a fix with its id, my latitude and the help flag off.
		JSONObject today = (JSONObject) TestSupport.post("plan/savePlan", "key", g.owner.getKey(), "id", "-1", "title",
				"今天", "startTime", String.valueOf(now - 3600000), "endTime", String.valueOf(now + 1800000), "remark", "",
				"items", "[]");
		track(today.getInt("id"));
		waitFor("a fix for the maps", () -> !fixes().isEmpty());
		Intent f = fixes().get(0);
		assertEquals(today.getInt("id"), f.getIntExtra("planId", 0));
		assertEquals(LAT, f.getDoubleExtra("lat", 0), 1e-9);
		assertFalse(f.getBooleanExtra("isHelp", true));
		g.planId = today.getInt("id");
		waitFor("my position on the server", () -> g.position(g.owner) != null);
		pause(500); // the first fixes' uploads all in, none to land after the help one

		// With help mode on, the next fix carries isHelp true to both the maps and the server.
		AppState.setHelpMode(true);
		fix(LAT + 0.001, LNG);
		idle(30000);
		Intent next = fixes().get(fixes().size() - 1);
		assertEquals(LAT + 0.001, next.getDoubleExtra("lat", 0), 1e-9);
		assertTrue(next.getBooleanExtra("isHelp", false));
		waitFor("help on the server", () -> g.position(g.owner).optBoolean("isHelp"));

		// After onDestroy, another 30 s interval must add no fix.
		service.onDestroy();
		int n = fixes().size();
		idle(30000);
		assertEquals("no fix from a stopped service", n, fixes().size());
	}

	@Test
	public void outsideAPlanTheTabGetsFixesOnlyWhileItIsShown() throws Exception {
		// A guest has no plan. While the tab is paused, a new fix and a full interval leave its
		// map at the old latitude, and resuming brings the new one.
		ActivityController<HomePageFuncActivity> c = home(TestSupport.newUser("游客"));
		TravelMapView map = (TravelMapView) c.get().findViewById(R.id.map);
		waitFor("my fix on the tab", () -> map.getMyLocation() != null);
		c.pause();
		fix(LAT + 0.001, LNG);
		idle(30000);
		pause(800);
		assertEquals(LAT, map.getMyLocation().latitude, 1e-9);
		c.resume();
		waitFor("a fix again", () -> map.getMyLocation().latitude == LAT + 0.001);
	}
}
