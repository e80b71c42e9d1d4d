/*
 * Robolectric tests check GeoUtil's distance and bearing math, how TravelMap fits its image, and
 * which rejoin and parking actions the owner and teammate get on the radar and the full map. Each
 * test builds its own group through TravelFixture, with an owner, a teammate and a plan that runs
 * now, on the test server. Screens load their data asynchronously, so checks on them poll with
 * waitFor rather than asserting right after setup.
 */
package com.qz.liang.toumaps.travel;

import static com.qz.liang.toumaps.TestSupport.waitFor;
import static com.qz.liang.toumaps.travel.TravelFixture.*;
import static org.junit.Assert.*;

import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.view.View.MeasureSpec;

import com.baidu.mapapi.model.LatLng;
import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.TestSupport;
import com.qz.liang.toumaps.activity.HomePageFuncActivity;
import com.qz.liang.toumaps.service.travel.LocationService;
import com.qz.liang.toumaps.util.GeoUtil;
import com.qz.liang.toumaps.widget.map.SimpleMap;
import com.qz.liang.toumaps.widget.map.bdtravel.TravelMapView;
import com.qz.liang.toumaps.widget.map.tag.ParkingTagView;
import com.qz.liang.toumaps.widget.map.tag.SimpleRejoinTagView;
import com.qz.liang.toumaps.widget.map.travel.tag.ParkingView;
import com.qz.liang.toumaps.widget.map.travel.TravelMap;
import com.qz.liang.toumaps.widget.map.travel.tag.RejoinTagView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules the travel screens rest on: distances and bearings, who may change the rejoin point, and the error paths. */
@RunWith(RobolectricTestRunner.class)
public class TravelRulesTest {

	@Before
	public void setUp() throws Exception {
		// The visible and help modes are statics, so without this reset one test's modes would
		// leak into the next.
		TravelFixture.reset();
	}

	@Test
	public void distancesInMetresOrKilometresAndBearingsClockwiseFromNorth() {
		// A thousandth of a degree of latitude is about 111.2 m, checked within 0.5 m.
		assertEquals(111.2, GeoUtil.getDistance(30, 120, 30.001, 120), 0.5);
		LatLng o = new LatLng(0, 0);
		assertTrue(GeoUtil.formatDistance(o, new LatLng(0.001, 0)).matches("11\\d\\.\\d米"));
		// 0.00899° is about 999.7 m, which is still shown in metres; 0.01° is about 1112 m and
		// switches to kilometres with one decimal.
		assertTrue(GeoUtil.formatDistance(o, new LatLng(0.00899, 0)).matches("99\\d(\\.\\d)?米"));
		assertEquals("1.1千米", GeoUtil.formatDistance(o, new LatLng(0.01, 0)));

		// Targets are {lat, lng} in thousandths of a degree from the origin. Near the equator both
		// axes have almost the same length, so for {-2, 1} the expected bearing is 180 − atan(1/2)
		// = 153.43°.
		double[][] to = { { 1, 0 }, { 1, 1 }, { 0, 1 }, { -1, 1 }, { -2, 1 }, { -1, 0 }, { -1, -1 }, { 0, -1 },
				{ 1, -1 }, { 2, -1 } };
		double[] bearing = { 0, 45, 90, 135, 153.43, 180, 225, 270, 315, 333.43 };
		// The -1f first argument is what the bearing falls back to. No target here equals the
		// origin, so it must never come back.
		for (int i = 0; i < to.length; i++)
			assertEquals("bearing to " + to[i][0] + "," + to[i][1], bearing[i],
					GeoUtil.calculateBearing(-1f, 0, 0, to[i][0] / 1000, to[i][1] / 1000), 0.1);
		assertEquals("no direction to the same point", 77f, GeoUtil.calculateBearing(77f, 1, 2, 1, 2), 0);
	}

	@Test
	public void aMapImageSetBeforeLayoutIsFittedToTheMeasuredSize() {
		// A 200×100 picture fitted into a 400×400 view scales to 400×200 and is centred
		// vertically: the top is (400 − 200) / 2 = 100.
		Picture picture = new Picture();
		picture.beginRecording(200, 100);
		picture.endRecording();
		TravelMap map = new TravelMap(app());
		map.setMapImg(new PictureDrawable(picture));
		map.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
		assertEquals(new Rect(0, 100, 400, 300), map.getBound());
	}

	@Test
	public void aTeammateMayDeleteParkingButNotSetOrDeleteTheRejoinPoint() throws Exception {
		TravelFixture g = TravelFixture.group();
		g.park();
		g.rejoinAt(System.currentTimeMillis() + 3600000);
		// Logs in as the teammate, who is not the owner.
		HomePageFuncActivity a = home(g.mate).get();
		SimpleMap radar = (SimpleMap) a.findViewById(R.id.simple_map);
		// Waiting for a non-zero width matters because tapOn aims at the middle of the laid-out
		// tag.
		waitFor("parking and rejoin point on the radar", () -> views(radar, ParkingTagView.class).size() == 1
				&& views(radar, SimpleRejoinTagView.class).size() == 1
				&& views(radar, ParkingTagView.class).get(0).getWidth() > 0);
		tapOn(radar, views(radar, SimpleRejoinTagView.class).get(0));
		// For the teammate, the rejoin row in the position list hides its delete button.
		assertEquals(View.GONE, rows().get(0).findViewById(R.id.btn_delete).getVisibility());
		tapOn(radar, views(radar, ParkingTagView.class).get(0));
		rows().get(0).findViewById(R.id.btn_delete).performClick();
		confirm();
		waitFor("parking removed on the server", () -> !g.parked());
		// Deleting the parking spot must leave the rejoin point set.
		assertTrue(g.rejoin().optBoolean("isSet"));

		a.findViewById(R.id.travel_map_mode).performClick();
		a.findViewById(R.id.menu_item_con).performClick();
		assertEquals(View.GONE, popup().getContentView().findViewById(R.id.menuSetRejoin).getVisibility());
		assertEquals(View.VISIBLE, popup().getContentView().findViewById(R.id.menuMarkParking).getVisibility());
	}

	@Test
	public void withoutAFixOrWithARejoinTimeGoneTheMapSaysSo() throws Exception {
		TravelFixture g = TravelFixture.group();
		g.park();
		// The device gets no fix here, so any request for the position answers "locating".
		TestSupport.login(g.owner);
		Robolectric.setupService(LocationService.class);
		HomePageFuncActivity a = Robolectric.buildActivity(HomePageFuncActivity.class).setup().get();
		waitFor("the plan", () -> a.findViewById(R.id.menu_item_con).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.travel_map_mode).performClick();
		TravelMapView map = (TravelMapView) a.findViewById(R.id.map);
		waitFor("the group's parking on the laid out full map", () -> views(map, ParkingView.class).size() == 1
				&& map.getHeight() > 0);
		a.findViewById(R.id.menu_item_location_con).performClick();
		assertEquals("定位中...", toast());
		a.findViewById(R.id.menu_item_con).performClick();
		menuItem(R.id.menuMarkParking);
		assertEquals("定位中", toast());

		a.findViewById(R.id.menu_item_con).performClick();
		menuItem(R.id.menuSetRejoin);
		drag(150, 150);
		// From here exactly three more toasts are expected, the two refusals among them.
		int toasts = ShadowToast.shownToastCount();
		menuItem(R.id.btnOk);
		assertEquals("时间不能早于当前时间", toast());
		Calendar now = Calendar.getInstance();
		// The branch is skipped only at exactly 00:00. At that moment a 00:00 pick would not lie
		// in the past.
		if (now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) > 0) {
			now.set(Calendar.HOUR_OF_DAY, 0);
			now.set(Calendar.MINUTE, 0);
			pickTime(now);
			menuItem(R.id.btnOk);
			assertEquals("时间不能早于当前时间", toast());
			assertEquals(toasts + 3, ShadowToast.shownToastCount());
		}
		// A refused time keeps the popup open with its draft tag. Cancel then removes the tag, and
		// the server never receives a rejoin point.
		assertTrue(popup().isShowing());
		assertEquals(1, views(map, RejoinTagView.class).size());
		menuItem(R.id.btnCancel);
		assertTrue(views(map, RejoinTagView.class).isEmpty());
		assertFalse(g.rejoin().optBoolean("isSet"));
	}
}
