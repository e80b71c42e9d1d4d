/*
 * Robolectric tests for the scenic detail screen and the map screen it leads to, each run against
 * the server that TestSupport.startServer brings up before every test. The open helper builds
 * ScenicDetailActivity through its lifecycle with the spot id in the "id" extra. The dot helper
 * reads which drawable resource a page-indicator dot was made from, which tells the focused dot
 * from a plain one. Tests log in and seed local CollectionDao records before opening a screen, so
 * the collect state is already there when the screen loads. Server data arrives asynchronously, so
 * each test polls with TestSupport.waitFor before it asserts.
 */
package com.qz.liang.toumaps.scenic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.TestSupport;
import com.qz.liang.toumaps.activity.scenic.ScenicDetailActivity;
import com.qz.liang.toumaps.activity.scenic.ScenicListActivity;
import com.qz.liang.toumaps.activity.travel.MapActivity;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.entity.chat.CollectRecord;
import com.qz.liang.toumaps.util.database.CollectionDao;
import com.qz.liang.toumaps.widget.map.bdtravel.TravelMapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScenicDetailActivityTest {

	@Before
	public void setUp() throws Exception {
		// Every screen here fetches from the server, so each test starts by bringing it up, or by
		// pointing the app back at it.
		TestSupport.startServer();
	}

	/**
	 * setup() drives create, start and resume, so the screen has begun its load when this returns,
	 * but its server data may not have arrived yet.
	 */
	private static ScenicDetailActivity open(int id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScenicDetailActivity.class).putExtra("id", id);
		return Robolectric.buildActivity(ScenicDetailActivity.class, intent).setup().get();
	}

	private static int dot(LinearLayout dots, int i) {
		// getCreatedFromResId returns the resource id the ImageView's drawable was inflated from,
		// which separates ic_scenic_img_index_f (current page) from ic_scenic_img_index.
		return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void detailShowsPagerDotsTextsCollectStateAndGoOpensMapCentredOnSpot() throws Exception {
		UserInfo user = TestSupport.login(TestSupport.newUser("go"));
		// The record is seeded before open(5), so the collect label of spot 5 should read as
		// collected from the first load.
		new CollectionDao(RuntimeEnvironment.getApplication()).addCollection(new CollectRecord(0, user.getAccount(), 5));
		ScenicDetailActivity detail = open(5);
		TextView name = (TextView) detail.findViewById(R.id.tvName);
		// The name comes from the server later, so the test waits for it before it reads the
		// title, the description and the collect label.
		TestSupport.waitFor("detail", () -> "西湖".equals(name.getText().toString()));
		assertEquals("西湖", ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
		assertTrue(((TextView) detail.findViewById(R.id.tvDesc)).getText().toString().startsWith("西湖三面环山"));
		assertEquals("已收藏", ((TextView) detail.findViewById(R.id.tv_coll)).getText().toString());

		ViewPager pager = (ViewPager) detail.findViewById(R.id.viewPager);
		LinearLayout dots = (LinearLayout) detail.findViewById(R.id.imgsIndexContainer);
		// Spot 5 has two pictures, so the pager and the indicator each have two entries, and the
		// first dot starts focused.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, dots.getChildCount());
		assertEquals(R.drawable.ic_scenic_img_index_f, dot(dots, 0));
		assertEquals(R.drawable.ic_scenic_img_index, dot(dots, 1));
		// the page shows the spot's picture from the server (seed colour of the fifth spot)
		TestSupport.waitFor("page image", () -> {
			// The pager creates page views lazily and the picture loads after that, so a missing
			// child or a drawable that is not a bitmap means not ready yet.
			ImageView page = (ImageView) pager.getChildAt(0);
			if (page == null || !(page.getDrawable() instanceof BitmapDrawable))
				return false;
			Bitmap b = ((BitmapDrawable) page.getDrawable()).getBitmap();
			// Masking with 0xffffff compares only the RGB of the centre pixel, so the alpha of the
			// decoded bitmap does not matter.
			return (b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xffffff) == 0x50a040 + 4 * 0x070b11;
		});
		// Moving to page 1 must swap both dots: the old dot goes plain and the new one is focused.
		pager.setCurrentItem(1);
		assertEquals(R.drawable.ic_scenic_img_index, dot(dots, 0));
		assertEquals(R.drawable.ic_scenic_img_index_f, dot(dots, 1));

		// Robolectric only records the started intent, so the test checks its extras and then
		// builds MapActivity from it by hand.
		detail.findViewById(R.id.btn_op).performClick();
		Intent go = shadowOf(detail).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), go.getComponent().getClassName());
		assertEquals(5, go.getIntExtra("scenic_id", 0));
		MapActivity map = Robolectric.buildActivity(MapActivity.class, go).setup().get();
		TravelMapView mapView = (TravelMapView) map.findViewById(R.id.map);
		// screenToLatlng needs a laid-out view, and a width of 0 means layout has not run yet.
		TestSupport.waitFor("map laid out", () -> mapView.getWidth() > 0);
		LatLng centre = mapView.screenToLatlng(mapView.getWidth() / 2, mapView.getHeight() / 2);
		// The map's centre pixel should map back to spot 5's coordinates within 0.001 degrees.
		assertEquals(30.246, centre.latitude, 0.001);
		assertEquals(120.15, centre.longitude, 0.001);
	}

	@Test
	public void rowMapButtonOpensMapAtTheSpot() throws Exception {
		TestSupport.login(TestSupport.newUser("row map"));
		ScenicListActivity activity = Robolectric.buildActivity(ScenicListActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listview);
		// Twelve rows is the full hot list, so this count means loading has finished.
		TestSupport.waitFor("hot list", () -> list.getAdapter().getCount() == 12);
		// In a row, the view with id probar acts as the map button: it starts MapActivity with the
		// spot's id, latitude and longitude as extras.
		Screens.row(list, "峨眉山").findViewById(R.id.probar).performClick();
		Intent go = shadowOf(activity).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), go.getComponent().getClassName());
		assertEquals(12, go.getIntExtra("scenic_id", 0));
		assertEquals(29.52, go.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(103.332, go.getDoubleExtra("lng", 0), 1e-9);
	}

	@Test
	public void loggedOutHidesCollectBarAndUnknownSpotFailsWithMessage() {
		// No login happens in this test, so the layout_op bar that holds the collect control is
		// expected to be GONE.
		ScenicDetailActivity detail = open(1);
		TestSupport.waitFor("detail", () -> "白云山".equals(((TextView) detail.findViewById(R.id.tvName)).getText().toString()));
		assertEquals(View.GONE, detail.findViewById(R.id.layout_op).getVisibility());

		// The server does not know id 9999, so the screen should finish itself and show the
		// request-failed toast.
		ScenicDetailActivity unknown = open(9999);
		TestSupport.waitFor("failure", unknown::isFinishing);
		assertEquals("请求失败，请稍后再试", Screens.toast());
	}
}
