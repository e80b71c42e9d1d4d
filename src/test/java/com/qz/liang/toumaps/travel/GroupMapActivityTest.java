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
import com.qz.liang.toumaps.service.travel.LocationService;
import com.qz.liang.toumaps.widget.map.bdtravel.TravelMapView;
import com.qz.liang.toumaps.widget.map.travel.tag.ParkingView;
import com.qz.liang.toumaps.widget.map.travel.tag.RejoinTagView;
import com.qz.liang.toumaps.widget.map.travel.tag.TagFrienInMapView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The group map of a scenic spot (MapActivity), opened from the spot's detail. */
@RunWith(RobolectricTestRunner.class)
public class GroupMapActivityTest {

	/** The spot seeded as id 1 (白云山) and its centre. */
	private static final double SPOT_LAT = 23.185, SPOT_LNG = 113.3;

	@Before
	public void setUp() throws Exception {
		TravelFixture.reset();
	}

	/** Opens the satellite menu and taps the item with the image. */
	private static void satellite(Activity a, int image) {
		View menu = a.findViewById(R.id.satelliteMenu);
		for (int res : new int[] { R.drawable.ic_sate_menu, image })
			for (ImageView v : views(menu, ImageView.class))
				if (shadowOf(v.getDrawable()).getCreatedFromResId() == res)
					v.performClick();
	}

	private static String started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void spotMapShowsTheGroupAroundTheSpotWithItsTitleAndSatelliteMenus() throws Exception {
		TravelFixture g = TravelFixture.group();
		g.upload(g.mate, SPOT_LAT + 0.0003, SPOT_LNG, false);
		TestSupport.login(g.owner);
		fix(LAT, LNG);
		Robolectric.setupService(LocationService.class);
		ScenicDetailActivity detail = Robolectric
				.buildActivity(ScenicDetailActivity.class, new Intent().putExtra("id", 1)).setup().get();
		waitFor("the spot's map asked for", () -> {
			detail.findViewById(R.id.btn_op).performClick();
			return shadowOf(detail).peekNextStartedActivity() != null;
		});
		MapActivity m = Robolectric.buildActivity(MapActivity.class, shadowOf(detail).getNextStartedActivity())
				.setup().get();
		TravelMapView map = (TravelMapView) m.findViewById(R.id.map);
		waitFor("the teammate by the spot", () -> views(map, TagFrienInMapView.class).size() == 1);
		LatLng centre = map.screenToLatlng(map.getWidth() / 2, map.getHeight() / 2);
		assertEquals(SPOT_LAT, centre.latitude, 1e-5);
		assertEquals(SPOT_LNG, centre.longitude, 1e-5);
		waitFor("my fix", () -> map.getMyLocation() != null);

		m.findViewById(R.id.btnPosMark).performClick();
		menuItem(R.id.btnStopMark);
		assertEquals(1, views(map, ParkingView.class).size());
		waitFor("parking at my fix on the server", g::parked);
		assertEquals(LAT, g.travel().getJSONObject("park").getDouble("pLat"), 1e-9);

		m.findViewById(R.id.btnPeopleMark).performClick();
		View people = popup().getContentView();
		assertEquals(View.VISIBLE, people.findViewById(R.id.menuSetRejoin).getVisibility());
		menuItem(R.id.menuPos);
		assertEquals("[全选, 队员]", names(rowsOf(people), R.id.tvName).toString());
		rowsOf(people).get(1).performClick();
		assertTrue(views(map, TagFrienInMapView.class).isEmpty());
		m.findViewById(R.id.btnPeopleMark).performClick();
		menuItem(R.id.menuSetRejoin);
		drag(160, 160);
		Calendar at = soon();
		pickTime(at);
		menuItem(R.id.btnOk);
		waitFor("the rejoin point set from the spot's map", () -> g.rejoin().optBoolean("isSet"));
		assertEquals(at.getTimeInMillis(), g.rejoin().getLong("time"));
		assertEquals(1, views(map, RejoinTagView.class).size());

		m.findViewById(R.id.btnPosMark).performClick();
		menuItem(R.id.btnMyCentermark);
		assertEquals(LAT, map.screenToLatlng(map.getWidth() / 2, map.getHeight() / 2).latitude, 1e-5);

		satellite(m, R.drawable.ic_menu_share);
		View share = popup().getContentView();
		assertEquals(View.VISIBLE, share.findViewById(R.id.item_scenic_detail).getVisibility());
		menuItem(R.id.item_share);
		assertEquals(ShareScenicActivity.class.getName(), started(m));
		satellite(m, R.drawable.ic_menu_share);
		menuItem(R.id.item_scenic_detail);
		assertEquals(1, shadowOf(m).peekNextStartedActivity().getIntExtra("id", 0));
		assertEquals(ScenicDetailActivity.class.getName(), started(m));
		satellite(m, R.drawable.ic_menu_plan);
		assertEquals(g.planId, shadowOf(m).peekNextStartedActivity().getIntExtra("id", 0));
		assertEquals(EditPlanActivity.class.getName(), started(m));
		satellite(m, R.drawable.ic_menu_people);
		assertEquals(AccountActivity.class.getName(), started(m));
	}

	@Test
	public void withoutAccountOrPlanTheMenusSaySoAndAccountLogsIn() throws Exception {
		MapActivity m = Robolectric.buildActivity(MapActivity.class).setup().get();
		m.findViewById(R.id.btnPosMark).performClick();
		assertEquals("当前没有行程", toast());
		satellite(m, R.drawable.ic_menu_plan);
		assertEquals("当前时间没有行程", toast());
		assertNull(started(m));
		satellite(m, R.drawable.ic_menu_people);
		assertEquals(LoginActivity.class.getName(), started(m));
		satellite(m, R.drawable.ic_menu_share);
		assertEquals(View.GONE, popup().getContentView().findViewById(R.id.item_scenic_detail).getVisibility());
	}
}
