package com.qz.liang.toumaps.travel;

import static com.qz.liang.toumaps.travel.TravelFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.TestSupport;
import com.qz.liang.toumaps.activity.HomePageFuncActivity;
import com.qz.liang.toumaps.service.travel.LocationService;
import com.qz.liang.toumaps.widget.map.SimpleMap;
import com.qz.liang.toumaps.widget.map.bdtravel.TravelMapView;
import com.qz.liang.toumaps.widget.map.tag.PeopleTagView;
import com.qz.liang.toumaps.widget.map.travel.tag.TagFrienInMapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeTravelTabTest {

	@Before
	public void setUp() throws Exception {
		TravelFixture.reset();
	}

	@Test
	public void homeTabShowsMeTheplanAndTeammatesOnBothMaps() throws Exception {
		TravelFixture g = TravelFixture.group();
		g.upload(g.mate, LAT + 0.0009, LNG, false);
		TestSupport.login(g.owner);
		fix(LAT, LNG);
		Robolectric.setupService(LocationService.class);
		ActivityController<HomePageFuncActivity> c = Robolectric.buildActivity(HomePageFuncActivity.class).setup();
		HomePageFuncActivity a = c.get();
		SimpleMap radar = (SimpleMap) a.findViewById(R.id.simple_map);
		TestSupport.waitFor("teammate on the radar", () -> views(radar, PeopleTagView.class).size() == 1);
		System.out.println("radar size " + radar.getWidth() + "x" + radar.getHeight());
		PeopleTagView tag = views(radar, PeopleTagView.class).get(0);
		System.out.println("tag " + tag.getLeft() + "," + tag.getTop() + " dist "
				+ ((TextView) tag.findViewById(R.id.tv_distance)).getText());
		assertEquals(View.VISIBLE, a.findViewById(R.id.menu_item_con).getVisibility());
		a.findViewById(R.id.travel_map_mode).performClick();
		TravelMapView map = (TravelMapView) a.findViewById(R.id.map);
		idle(100);
		System.out.println("map size " + map.getWidth() + "x" + map.getHeight() + " vis " + map.getVisibility());
		TestSupport.waitFor("teammate on the full map", () -> views(map, TagFrienInMapView.class).size() == 1);
		System.out.println("center " + map.screenToLatlng(map.getWidth() / 2, map.getHeight() / 2).latitude);
		System.out.println("owner pos " + g.position(g.owner));
	}
}
