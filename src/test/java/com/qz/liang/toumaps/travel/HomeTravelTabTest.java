/*
 * Exercises the launcher's travel tab as the plan owner, switching between the radar (SimpleMap)
 * and the full TravelMapView with the travel_map_mode button. Tests place a teammate, parking and
 * a rejoin point through the fixture and server posts. They then check tags, distances, zoom
 * scales, the visibility toggle, the help flag and the tapped-tag lists, reading server state back
 * through the fixture. setUp resets the fixture and switches the default zone to Asia/Shanghai.
 * tearDown restores the zone captured when JUnit built the test instance, which it does anew for
 * each test.
 */
package com.qz.liang.toumaps.travel;

import static com.qz.liang.toumaps.TestSupport.waitFor;
import static com.qz.liang.toumaps.travel.TravelFixture.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ToggleButton;

import com.baidu.mapapi.model.LatLng;
import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.TestSupport;
import com.qz.liang.toumaps.activity.HomePageFuncActivity;
import com.qz.liang.toumaps.business.AppState;
import com.qz.liang.toumaps.widget.map.SimpleMap;
import com.qz.liang.toumaps.widget.map.bdtravel.TravelMapView;
import com.qz.liang.toumaps.widget.map.tag.ParkingTagView;
import com.qz.liang.toumaps.widget.map.tag.PeopleTagView;
import com.qz.liang.toumaps.widget.map.tag.SimpleRejoinTagView;
import com.qz.liang.toumaps.widget.map.travel.tag.RejoinTagView;
import com.qz.liang.toumaps.widget.map.travel.tag.TagFrienInMapView;
import com.qz.liang.toumaps.widget.map.travel.tag.TagFriendOutMapView;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The launcher's travel tab (TravelMapPresenter with PlanTracker) as the owner uses it. */
@RunWith(RobolectricTestRunner.class)
public class HomeTravelTabTest {

	/**
	 * Read at construction, before setUp changes the default, so tearDown restores the zone in
	 * force before this test ran.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	/** Beijing time, so that a time of day kept as an absolute time shows wrong. */
	@Before
	public void setUp() throws Exception {
		TravelFixture.reset();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/**
	 * Tags are placed with AbsoluteLayout params, so y is the tag's top edge in pixels. It is used
	 * to see a radar tag move as the scale changes.
	 */
	private static int y(View tag) {
		return ((AbsoluteLayout.LayoutParams) tag.getLayoutParams()).y;
	}

	/** Latitude shown from the top to the bottom of the full map. */
	private static double span(TravelMapView map) {
		// Top latitude minus bottom latitude along the left edge. Doubling or halving it is how
		// each zoom step is checked.
		return map.screenToLatlng(0, 0).latitude - map.screenToLatlng(0, map.getHeight()).latitude;
	}

	@Test
	public void tabShowsMeThePlanAndTeammatesOnRadarAndFullMapAndZoomsBothTheSameWay() throws Exception {
		TravelFixture g = TravelFixture.group();
		// 167 m south and 106 m east give √(167² + 106²) ≈ 197.8 m, which the "19x米" pattern
		// expects. They also give a bearing clockwise from north of 180° − atan(106/167) ≈ 180° −
		// 32.4° = 147.6°, the arrow rotation checked on the full map within 2°.
		g.upload(g.mate, LAT - 0.0015, LNG + 0.0011, true); // 167 m south, 106 m east, asking for help
		HomePageFuncActivity a = home(g.owner).get();
		SimpleMap radar = (SimpleMap) a.findViewById(R.id.simple_map);
		waitFor("the teammate on the radar", () -> views(radar, PeopleTagView.class).size() == 1);
		PeopleTagView tag = views(radar, PeopleTagView.class).get(0);
		assertEquals(g.mate.getId(), tag.getMember().getUserId());
		// The help icon shows because the teammate's position was uploaded with the help flag set.
		assertEquals(View.VISIBLE, tag.findViewById(R.id.ivHelp).getVisibility());
		idle(30000); // a new tag gets its distance at the radar's next pass after layout: the next 30 s fix
		waitFor("my fix and the distance to the teammate", () -> text(tag, R.id.tv_distance).matches("19\\d(\\.\\d)?米"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.menu_item_con).getVisibility());

		// Switching mode hides the radar container and shows the locate button. The teammate lies
		// outside this full map, so it first appears as an out-of-map arrow.
		a.findViewById(R.id.travel_map_mode).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.simple_map_con).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.menu_item_location_con).getVisibility());
		TravelMapView map = (TravelMapView) a.findViewById(R.id.map);
		assertEquals(View.VISIBLE, map.getVisibility());
		waitFor("an arrow to the teammate off the full map", () -> views(map, TagFriendOutMapView.class).size() == 1);
		assertEquals(147.6, views(map, TagFriendOutMapView.class).get(0).getCurRot(), 2);
		// The full map starts centred on my fix, and its my-location equals the fix exactly.
		LatLng centre = map.screenToLatlng(map.getWidth() / 2, map.getHeight() / 2);
		assertEquals(LAT, centre.latitude, 1e-5);
		assertEquals(LNG, centre.longitude, 1e-5);
		assertEquals(LAT, map.getMyLocation().latitude, 1e-9);

		// span18 and y18 record the starting scale on both maps, so each zoom step can be compared
		// with them.
		double span18 = span(map);
		int y18 = y(tag);
		// Zoom out must double the span within 10% and bring the teammate inside the full map. It
		// must also move the radar tag towards the centre: the teammate is south, so the tag sits
		// below centre, and a smaller y means nearer.
		a.findViewById(R.id.btn_zoom_out).performClick();
		waitFor("the teammate inside the wider full map", () -> views(map, TagFrienInMapView.class).size() == 1);
		assertEquals(2 * span18, span(map), span18 / 10);
		waitFor("the teammate nearer the radar's centre", () -> y(tag) < y18);

		// The locate button must bring back the starting span within 1%. Zoom in must then halve
		// it within span18/20, a tenth of the halved value, and the radar tag must return to
		// exactly y18.
		a.findViewById(R.id.menu_item_location_con).performClick();
		assertEquals(span18, span(map), span18 / 100);
		a.findViewById(R.id.btn_zoom_in).performClick();
		assertEquals(span18 / 2, span(map), span18 / 20);
		waitFor("the teammate back on the radar's first ring scale", () -> y(tag) == y18);
	}

	@Test
	public void visibleModeOffClearsMyPositionAndStopsUploadsTillItIsOnAgain() throws Exception {
		TravelFixture g = TravelFixture.group();
		HomePageFuncActivity a = home(g.owner).get();
		// Waits until my first position is on the server, so that clearing it below is an
		// observable change.
		waitFor("my position on the teammate's map", () -> g.position(g.owner) != null);
		pause(500); // the first fixes' uploads all in
		ToggleButton visible = (ToggleButton) a.findViewById(R.id.travel_visible_mode);
		View label = a.findViewById(R.id.tv_invisible_mode);
		assertTrue(visible.isChecked());
		assertEquals(View.GONE, label.getVisibility());

		// Switching visible mode off sets AppState.visibleMode false, shows the invisible label
		// and removes my position from the server.
		visible.performClick();
		assertFalse(AppState.visibleMode);
		assertEquals(View.VISIBLE, label.getVisibility());
		waitFor("my position cleared", () -> g.position(g.owner) == null);
		TravelMapView map = (TravelMapView) a.findViewById(R.id.map);
		// A new fix still reaches my own map after the 30 s interval. The server must still hold
		// no position for me 300 ms later.
		fix(LAT + 0.001, LNG);
		idle(30000);
		waitFor("the next fix on my own map", () -> map.getMyLocation().latitude == LAT + 0.001);
		pause(300);
		assertNull(g.position(g.owner));

		visible.performClick();
		assertEquals(View.GONE, label.getVisibility());
		idle(30000);
		// Compared with == because both sides compute LAT + 0.001 the same way and the value is
		// expected through unchanged.
		waitFor("my position uploaded again", () -> g.position(g.owner) != null
				&& g.position(g.owner).optDouble("lat") == LAT + 0.001);
	}

	@Test
	public void travelMenuChoosesPeopleAsksHelpParksAndTheOwnerSetsTheRejoinPoint() throws Exception {
		TravelFixture g = TravelFixture.group();
		g.upload(g.mate, LAT, LNG + 0.00104, false);
		HomePageFuncActivity a = home(g.owner).get();
		SimpleMap radar = (SimpleMap) a.findViewById(R.id.simple_map);
		waitFor("the teammate on the radar", () -> views(radar, PeopleTagView.class).size() == 1);

		a.findViewById(R.id.menu_item_con).performClick();
		View menu = popup().getContentView();
		assertEquals(View.GONE, menu.findViewById(R.id.menuSetRejoin).getVisibility());
		menuItem(R.id.menuPos);
		List<View> people = rowsOf(menu);
		assertEquals("[全选, 队员]", names(people, R.id.tvName).toString());
		// Tapping the teammate row hides its radar tag, and tapping it again brings the tag back.
		people.get(1).performClick();
		waitFor("the teammate hidden", () -> views(radar, PeopleTagView.class).isEmpty());
		rowsOf(menu).get(1).performClick();
		waitFor("the teammate shown again", () -> views(radar, PeopleTagView.class).size() == 1);

		assertEquals("我要求助", text(menu, R.id.tv_help_state));
		// Help mode flips the menu label. Once the next 30 s fix is uploaded, the help flag
		// appears on my server position.
		menuItem(R.id.menuHelp);
		assertTrue(AppState.helpMode);
		a.findViewById(R.id.menu_item_con).performClick();
		assertEquals("解除求助", text(popup().getContentView(), R.id.tv_help_state));
		idle(30000);
		waitFor("my help flag on the teammate's map", () -> g.position(g.owner) != null
				&& g.position(g.owner).optBoolean("isHelp"));

		menuItem(R.id.menuMarkParking);
		waitFor("parking on the radar", () -> views(radar, ParkingTagView.class).size() == 1);
		waitFor("parking on the server", g::parked);
		assertEquals(LAT, g.travel().getJSONObject("park").getDouble("pLat"), 1e-9);

		// The owner sets the rejoin point on the full map, a minute or two from now.
		a.findViewById(R.id.travel_map_mode).performClick();
		TravelMapView map = (TravelMapView) a.findViewById(R.id.map);
		// Waits for layout so the pixel coordinates used below correspond to real map positions.
		waitFor("the full map laid out", () -> map.getHeight() > 0);
		a.findViewById(R.id.menu_item_con).performClick();
		assertEquals(View.VISIBLE, popup().getContentView().findViewById(R.id.menuSetRejoin).getVisibility());
		menuItem(R.id.menuSetRejoin);
		drag(200, 200);
		// The rejoin point is expected half the drag icon's size below the drag point. For
		// example, a 48 px icon gives y = 224.
		int dropY = 200 + a.getResources().getDimensionPixelSize(R.dimen.rejoin_drag_icon_size) / 2;
		// A preview tag shows on the full map before the choice is confirmed.
		assertEquals("a preview tag", 1, views(map, RejoinTagView.class).size());
		Calendar at = soon();
		pickTime(at);
		menuItem(R.id.btnOk);
		waitFor("the rejoin point on the server", () -> g.rejoin().optBoolean("isSet"));
		JSONObject rejoin = g.rejoin();
		assertEquals(map.screenToLatlng(200, dropY).latitude, rejoin.getDouble("lat"), 1e-9);
		assertEquals(map.screenToLatlng(200, dropY).longitude, rejoin.getDouble("lng"), 1e-9);
		assertEquals(at.getTimeInMillis(), rejoin.getLong("time"));

		// The radar's list shows the time picked.
		a.findViewById(R.id.travel_map_mode).performClick();
		// The rejoin tag must be laid out (width > 0) before it can be tapped.
		waitFor("the rejoin point on the radar", () -> views(radar, SimpleRejoinTagView.class).size() == 1
				&& views(radar, SimpleRejoinTagView.class).get(0).getWidth() > 0);
		tapOn(radar, views(radar, SimpleRejoinTagView.class).get(0));
		// The list row shows the picked time as zero-padded hour and minute in the Shanghai zone
		// set in setUp, for example 9:05 gives "09时05分".
		assertTrue(names(rows(), R.id.tv_name).contains(
				String.format("%02d时%02d分", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE))));

		// A later choice left with the back key takes the preview away again.
		a.findViewById(R.id.travel_map_mode).performClick();
		a.findViewById(R.id.menu_item_con).performClick();
		menuItem(R.id.menuSetRejoin);
		drag(100, 100);
		popup().dismiss();
		assertTrue(views(map, RejoinTagView.class).isEmpty());
	}

	@Test
	public void theNextPlanAfterOneEndsShowsItsTeammateTillTheyLeave() throws Exception {
		// The tab is opened first for a new guest user, before any plan exists.
		ActivityController<HomePageFuncActivity> c = home(TestSupport.newUser("游客"));
		SimpleMap radar = (SimpleMap) c.get().findViewById(R.id.simple_map);
		TravelFixture g = TravelFixture.group(-3600000L, 8000L);
		g.upload(g.mate, LAT, LNG + 0.00104, false);
		// The first plan's end is read back from the server. The second plan is saved to start
		// exactly there and run one hour, with the teammate as its member. The teammate joins,
		// uploads again and gets parking set on the new plan id.
		long end = ((JSONObject) TestSupport.post("plan/getPlanDetail", "key", g.owner.getKey(), "planId",
				String.valueOf(g.planId))).getLong("endTime");
		g.planId = ((JSONObject) TestSupport.post("plan/savePlan", "key", g.owner.getKey(), "id", "-1", "title", "灵隐",
				"startTime", String.valueOf(end), "endTime", String.valueOf(end + 3600000), "remark", "",
				"items", "[]", "members", String.valueOf(g.mate.getId()))).getInt("id");
		TestSupport.post("plan/joinPlan", "key", g.mate.getKey(), "id", String.valueOf(g.planId));
		g.upload(g.mate, LAT, LNG + 0.00104, false);
		g.park();
		TestSupport.login(g.owner);
		// The tab is paused and resumed after the owner logs in. It must then show the first
		// plan's teammate and no parking.
		c.pause().resume();
		waitFor("the teammate of the first plan", () -> views(radar, PeopleTagView.class).size() == 1);
		assertTrue("no parking in the first plan", views(radar, ParkingTagView.class).isEmpty());
		// Sleeps until 100 ms past the first plan's end, so that after another pause and resume
		// the second plan, with its parking, is the one shown.
		pause(end - System.currentTimeMillis() + 100);
		c.pause().resume();
		waitFor("the next plan with its parking", () -> views(radar, ParkingTagView.class).size() == 1);

		// After this push naming the teammate and the second plan, parking is deleted through its
		// tapped list and the confirm dialog. The teammate's radar tag is then expected gone.
		TestSupport.push(g.owner, 6, new JSONObject().put("planId", g.planId).put("authorId", g.owner.getId())
				.put("userId", g.mate.getId()).put("userNickName", "队员").put("title", "灵隐"));
		waitFor("the parking laid out", () -> views(radar, ParkingTagView.class).get(0).getWidth() > 0);
		tapOn(radar, views(radar, ParkingTagView.class).get(0));
		rows().get(0).findViewById(R.id.btn_delete).performClick();
		confirm();
		waitFor("the teammate who left gone", () -> views(radar, PeopleTagView.class).isEmpty());
	}

	@Test
	public void tappedTagsListNamesAndDistancesAndTheOwnerDeletesParkingAndRejoinPoint() throws Exception {
		TravelFixture g = TravelFixture.group();
		g.upload(g.mate, LAT, LNG + 0.00104, false);
		g.park();
		g.rejoinAt(System.currentTimeMillis() + 3600000);
		HomePageFuncActivity a = home(g.owner).get();
		SimpleMap radar = (SimpleMap) a.findViewById(R.id.simple_map);
		// Widths must be non-zero before tapOn, since it taps inside a laid-out tag.
		waitFor("parking and rejoin point on the radar", () -> views(radar, ParkingTagView.class).size() == 1
				&& views(radar, SimpleRejoinTagView.class).size() == 1
				&& views(radar, ParkingTagView.class).get(0).getWidth() > 0);

		a.findViewById(R.id.menu_item_con).performClick();
		menuItem(R.id.menuPos);
		// Hiding the teammate in the people chooser must leave the rejoin tag on the radar.
		// Tapping the row again shows the teammate before the popup is dismissed.
		rowsOf(popup().getContentView()).get(1).performClick();
		idle(0);
		assertEquals("the rejoin point stays while choosing whom to show", 1,
				views(radar, SimpleRejoinTagView.class).size());
		rowsOf(popup().getContentView()).get(1).performClick();
		popup().dismiss();

		tapOn(radar, views(radar, ParkingTagView.class).get(0));
		View row = rows().get(0);
		assertEquals(1, rows().size());
		assertEquals("停车位置", text(row, R.id.tv_name));
		// The pattern accepts 99 or 100 m, with an optional decimal, so rounding either way
		// passes.
		assertTrue(text(row, R.id.tv_distance), text(row, R.id.tv_distance).matches("距离:(99|100)(\\.\\d)?米"));
		row.findViewById(R.id.btn_delete).performClick();
		assertEquals("确定删除停车位置吗?", confirm());
		waitFor("parking gone from the radar", () -> views(radar, ParkingTagView.class).isEmpty());
		waitFor("parking removed on the server", () -> !g.parked());

		tapOn(radar, views(radar, SimpleRejoinTagView.class).get(0));
		row = rows().get(0);
		// The owner's rejoin row offers a delete button. The teammate's row at the end shows none.
		assertEquals(View.VISIBLE, row.findViewById(R.id.btn_delete).getVisibility());
		row.findViewById(R.id.btn_delete).performClick();
		assertEquals("确定删除集合位置吗?", confirm());
		waitFor("rejoin point removed on the server", () -> !g.rejoin().optBoolean("isSet"));

		a.findViewById(R.id.travel_map_mode).performClick();
		TravelMapView map = (TravelMapView) a.findViewById(R.id.map);
		waitFor("the teammate's tag on the full map", () -> views(map, TagFriendOutMapView.class).size() == 1
				&& views(map, TagFriendOutMapView.class).get(0).getWidth() > 0);
		tapOn(map, views(map, TagFriendOutMapView.class).get(0));
		row = rows().get(0);
		assertEquals("队员", text(row, R.id.tv_name));
		assertTrue(text(row, R.id.tv_distance).matches("距离:(99|100)(\\.\\d)?米"));
		assertEquals(View.GONE, row.findViewById(R.id.btn_delete).getVisibility());
	}
}
