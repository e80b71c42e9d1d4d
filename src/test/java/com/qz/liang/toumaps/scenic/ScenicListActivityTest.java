/*
 * Robolectric tests for the scenic list screen: the hot list from the server, the slide-in menu
 * for choosing a province and city or a sort order, the collections tab, and collecting or
 * uncollecting from a row or from the detail screen. Each test logs in, or stays logged out, and
 * seeds collections through the shared CollectionDao before it builds the activity, so the marks
 * are present when the list loads. Rows are read and tapped through Screens, which asks the
 * adapter for fresh row views. Screens.colCount reads the server's collect count, so a test can
 * compare it before and after a tap.
 */
package com.qz.liang.toumaps.scenic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.TestSupport;
import com.qz.liang.toumaps.activity.HomePageFuncActivity;
import com.qz.liang.toumaps.activity.account.LoginActivity;
import com.qz.liang.toumaps.activity.scenic.ScenicDetailActivity;
import com.qz.liang.toumaps.activity.scenic.ScenicListActivity;
import com.qz.liang.toumaps.activity.scenic.SearchScenicActivity;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.entity.chat.CollectRecord;
import com.qz.liang.toumaps.util.database.CollectionDao;
import com.qz.liang.toumaps.widget.menu.HomePageMenuView;
import com.qz.liang.toumaps.widget.menu.ScenicListMenuView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ScenicListActivityTest {

	/**
	 * Writes to the same app database the screens read, so records added here appear as collect
	 * marks; JUnit creates a fresh instance for each test.
	 */
	private final CollectionDao collections = new CollectionDao(RuntimeEnvironment.getApplication());

	@Before
	public void setUp() throws Exception {
		// Every test needs the server, and the cached-places test calls this again to undo
		// Screens.serverDown.
		TestSupport.startServer();
	}

	private static ListView list(Activity a) {
		// Reads the spot list of any screen that uses the listview id.
		return (ListView) a.findViewById(R.id.listview);
	}

	@Test
	public void hotListShowsServerSpotsWithCoverAndLocalCollectedMarks() throws Exception {
		UserInfo user = TestSupport.login(TestSupport.newUser("hot"));
		collections.addCollection(new CollectRecord(0, user.getAccount(), 5));
		ScenicListActivity activity = Robolectric.buildActivity(ScenicListActivity.class).setup().get();
		ListView list = list(activity);
		// Waiting for all twelve rows makes sure the collect marks have been applied before the
		// test inspects them.
		TestSupport.waitFor("hot list", () -> list.getAdapter().getCount() == 12);
		View westLake = Screens.row(list, "西湖");
		assertEquals("杭州城西的著名湖泊", ((TextView) westLake.findViewById(R.id.tv_desc)).getText().toString());
		// Only the seeded spot is marked and another spot is not, so marks come from the user's
		// own records and are not applied to every row.
		assertTrue(Screens.marked(westLake));
		assertFalse(Screens.marked(Screens.row(list, "白云山")));
		// the first row (白云山, by pinyin) shows its cover from the server: seed colour 0x3080c0
		TestSupport.waitFor("cover", () -> {
			// Reads the list's attached child 0 and not a fresh adapter view, because only an
			// attached row receives the loaded cover.
			View first = list.getChildAt(0);
			if (first == null || !(((ImageView) first.findViewById(R.id.ivImg)).getDrawable() instanceof BitmapDrawable))
				return false;
			Bitmap b = ((BitmapDrawable) ((ImageView) first.findViewById(R.id.ivImg)).getDrawable()).getBitmap();
			// Compares only the RGB of the centre pixel against the seed colour.
			return (b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xffffff) == 0x3080c0;
		});
	}

	@Test
	public void cityFromSlideInMenuListsItsSpotsAndPlacesAreCached() throws Exception {
		ScenicListActivity activity = Robolectric.buildActivity(ScenicListActivity.class).setup().get();
		ListView list = list(activity);
		ScenicListMenuView menu = (ScenicListMenuView) activity.findViewById(R.id.vMenu);
		ListView provinces = (ListView) menu.findViewById(R.id.provinceList);
		ListView cities = (ListView) menu.findViewById(R.id.cityList);
		// The menu starts hidden and fills its province list from the server, so the test waits
		// for both, and for the hot list, before opening it.
		TestSupport.waitFor("menu ready", () -> !menu.isShow() && provinces.getAdapter() != null
				&& list.getAdapter().getCount() == 12);
		activity.findViewById(R.id.ivMenu).performClick();
		TestSupport.waitFor("menu shown", menu::isShow);
		// item_province opens the province list inside the menu.
		menu.findViewById(R.id.item_province).performClick();
		// The provinces must appear in this exact order.
		assertEquals(Arrays.asList("广东省", "浙江省", "四川省"), Screens.texts(provinces, R.id.name));
		Screens.pick(provinces, R.id.name, "浙江省");
		// Picking a province shows the city list, holding only that province's cities.
		assertEquals(View.VISIBLE, cities.getVisibility());
		assertEquals(Arrays.asList("杭州", "宁波"), Screens.texts(cities, R.id.name));
		Screens.pick(cities, R.id.name, "杭州");
		// Picking a city replaces the list with that city's spots in pinyin order, then hides the
		// menu and puts the city name in its header.
		TestSupport.waitFor("Hangzhou spots", () -> Screens.names(list).equals(Arrays.asList("灵隐寺", "西湖")));
		TestSupport.waitFor("menu hidden", () -> !menu.isShow());
		assertEquals("杭州", ((TextView) menu.findViewById(R.id.tv_city_name)).getText().toString());

		// the places are cached: a later screen lists them with the server out of reach
		Screens.serverDown();
		// The finally block restores the server even if an assertion fails, so later tests are not
		// left pointing at the closed port.
		try {
			ScenicListActivity later = Robolectric.buildActivity(ScenicListActivity.class).setup().get();
			// provinceList is looked up on the activity and is found inside the menu's view tree;
			// with the server down, any adapter here must come from the cache.
			ListView cached = (ListView) later.findViewById(R.id.provinceList);
			TestSupport.waitFor("cached places", () -> cached.getAdapter() != null);
			assertEquals(3, cached.getAdapter().getCount());
		} finally {
			TestSupport.startServer();
		}
	}

	@Test
	public void sortsByCollectCountOrPinyinAndKeepsTheSortForLaterLoads() throws Exception {
		UserInfo user = TestSupport.login(TestSupport.newUser("sort"));
		// Collecting spots 7 and 9 gives the collections tab two rows to sort later.
		collections.addCollection(new CollectRecord(0, user.getAccount(), 7));
		collections.addCollection(new CollectRecord(0, user.getAccount(), 9));
		ScenicListActivity activity = Robolectric.buildActivity(ScenicListActivity.class).setup().get();
		ListView list = list(activity);
		ScenicListMenuView menu = (ScenicListMenuView) activity.findViewById(R.id.vMenu);
		TestSupport.waitFor("hot list", () -> !menu.isShow() && list.getAdapter().getCount() == 12);
		// pinyin first letters by default
		assertEquals(Arrays.asList("白云山", "大熊猫繁育研究基地", "东钱湖", "峨眉山", "乐山大佛", "灵隐寺", "世界之窗", "天一阁",
				"武侯祠", "梧桐山", "西湖", "越秀公园"), Screens.names(list));
		// The default order is by the pinyin first letter of each name, as the expected list above
		// shows.
		activity.findViewById(R.id.ivMenu).performClick();
		TestSupport.waitFor("menu shown", menu::isShow);
		// Sorting by collect count must give exactly the server's hot-list order, which
		// Screens.serverHotNames reads fresh from the server.
		menu.findViewById(R.id.fun_sort_by_hot).performClick();
		assertEquals(Screens.serverHotNames(), Screens.names(list));
		// Only the active sort shows its arrow; the other arrow is INVISIBLE, not GONE.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.fun_sort_by_hot_arr).getVisibility());
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.fun_sort_by_py_arr).getVisibility());
		// a later load (the collections, which the server gives as 天一阁 45, 武侯祠 203) keeps the count order
		activity.findViewById(R.id.btn_coll).performClick();
		// The collections tab must load already sorted by count, the reverse of their pinyin
		// order, which shows the sort choice outlives the reload.
		TestSupport.waitFor("collections by count", () -> Screens.names(list).equals(Arrays.asList("武侯祠", "天一阁")));
		TestSupport.waitFor("menu hidden", () -> !menu.isShow());
		activity.findViewById(R.id.ivMenu).performClick();
		TestSupport.waitFor("menu shown", menu::isShow);
		menu.findViewById(R.id.fun_sort_by_py).performClick();
		// Switching back to pinyin reorders the same two rows, with no wait for another load.
		assertEquals(Arrays.asList("天一阁", "武侯祠"), Screens.names(list));
	}

	@Test
	public void myCollectionFromHomeMenuListsTheUsersSpotsOrAsksToLogIn() throws Exception {
		// The home menu's my-collection entry starts ScenicListActivity; its intent is reused
		// below, so the list opens in that mode.
		HomePageFuncActivity home = Robolectric.buildActivity(HomePageFuncActivity.class).setup().get();
		HomePageMenuView homeMenu = (HomePageMenuView) home.findViewById(R.id.home_menu);
		TestSupport.waitFor("home menu hidden", () -> !homeMenu.isShow());
		home.findViewById(R.id.btn_menu).performClick();
		TestSupport.waitFor("home menu shown", homeMenu::isShow);
		homeMenu.findViewById(R.id.item_my_collection).performClick();
		// Robolectric does not start the activity, so the recorded intent is taken from the home
		// screen.
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(ScenicListActivity.class.getName(), started.getComponent().getClassName());

		// logged out: the code's message, nothing listed
		ScenicListActivity out = Robolectric.buildActivity(ScenicListActivity.class, started).setup().get();
		// Logged out, this mode shows the please-log-in toast and leaves the list empty right
		// after setup.
		assertEquals("请先登录", Screens.toast());
		assertEquals(0, list(out).getAdapter().getCount());

		UserInfo user = TestSupport.login(TestSupport.newUser("coll"));
		collections.addCollection(new CollectRecord(0, user.getAccount(), 9));
		collections.addCollection(new CollectRecord(0, user.getAccount(), 2));
		// The same intent after login lists exactly the two seeded spots, in pinyin order, each
		// marked.
		ScenicListActivity in = Robolectric.buildActivity(ScenicListActivity.class, started).setup().get();
		ListView list = list(in);
		TestSupport.waitFor("collections", () -> list.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("武侯祠", "越秀公园"), Screens.names(list));
		assertTrue(Screens.marked(Screens.row(list, "武侯祠")));
		// btn_online switches the same activity to the full hot list.
		in.findViewById(R.id.btn_online).performClick();
		TestSupport.waitFor("hot list tab", () -> list.getAdapter().getCount() == 12);
	}

	@Test
	public void collectAndUncollectFromRowChangeLocalRecordAndServerCount() throws Exception {
		UserInfo user = TestSupport.login(TestSupport.newUser("row"));
		// The count is read first and the test asserts only before+1 and before, never a fixed
		// number.
		int before = Screens.colCount(4);
		ScenicListActivity activity = Robolectric.buildActivity(ScenicListActivity.class).setup().get();
		ListView list = list(activity);
		TestSupport.waitFor("hot list", () -> list.getAdapter().getCount() == 12);
		// Logged in, tapping the collect icon adds the local record, raises the server count by
		// one and shows the collected toast.
		Screens.row(list, "梧桐山").findViewById(R.id.iv_coll).performClick();
		TestSupport.waitFor("collected", () -> "已收藏".equals(Screens.toast()));
		assertNotNull(collections.findCollection(user.getAccount(), 4));
		assertEquals(before + 1, Screens.colCount(4));
		// row() builds a fresh view from the adapter, so the mark shows the adapter's current
		// data.
		assertTrue(Screens.marked(Screens.row(list, "梧桐山")));

		// A second tap on a collected row undoes both the local record and the server count.
		Screens.row(list, "梧桐山").findViewById(R.id.iv_coll).performClick();
		TestSupport.waitFor("uncollected", () -> "已取消收藏".equals(Screens.toast()));
		assertNull(collections.findCollection(user.getAccount(), 4));
		assertEquals(before, Screens.colCount(4));
		assertFalse(Screens.marked(Screens.row(list, "梧桐山")));
	}

	@Test
	public void collectingLoggedOutOpensLoginAndTheListReloadsOnReturn() throws Exception {
		ScenicListActivity activity = Robolectric.buildActivity(ScenicListActivity.class).setup().get();
		ListView list = list(activity);
		TestSupport.waitFor("hot list", () -> list.getAdapter().getCount() == 12);
		// Logged out, the collect icon starts LoginActivity for a result with request code 101
		// instead of collecting, and the row stays unmarked.
		Screens.row(list, "天一阁").findViewById(R.id.iv_coll).performClick();
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(101, login.requestCode);
		assertFalse(Screens.marked(Screens.row(list, "天一阁")));

		// The login and the seeded record for spot 7 are in place before the result arrives, so
		// only a reload on RESULT_OK can make the mark appear.
		UserInfo user = TestSupport.login(TestSupport.newUser("gate"));
		collections.addCollection(new CollectRecord(0, user.getAccount(), 7));
		shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null);
		TestSupport.waitFor("reloaded with marks", () -> Screens.marked(Screens.row(list, "天一阁")));
	}

	@Test
	public void collectOnDetailScreenUpdatesTheListOnReturn() throws Exception {
		UserInfo user = TestSupport.login(TestSupport.newUser("detail"));
		int before = Screens.colCount(8);
		ScenicListActivity activity = Robolectric.buildActivity(ScenicListActivity.class).setup().get();
		ListView list = list(activity);
		TestSupport.waitFor("hot list", () -> list.getAdapter().getCount() == 12);
		// Tapping the row opens the detail for a result, with spot 8 in the id extra.
		Screens.pick(list, R.id.tv_name, "东钱湖");
		ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(8, open.intent.getIntExtra("id", 0));

		// Builds the detail from the recorded intent, since Robolectric does not start it.
		ScenicDetailActivity detail = Robolectric.buildActivity(ScenicDetailActivity.class, open.intent).setup().get();
		TextView state = (TextView) detail.findViewById(R.id.tv_coll);
		TestSupport.waitFor("detail", () -> "收藏".equals(state.getText().toString()));
		// The label flips on click straight away, but the toast, the local record and the server
		// count follow asynchronously.
		detail.findViewById(R.id.btn_coll).performClick();
		assertEquals("已收藏", state.getText().toString());
		TestSupport.waitFor("collected", () -> "已收藏".equals(Screens.toast()));
		assertNotNull(collections.findCollection(user.getAccount(), 8));
		assertEquals(before + 1, Screens.colCount(8));
		// After collecting, the detail sets result code 101; handing that result back to the list
		// makes the list refresh its marks.
		assertEquals(101, shadowOf(detail).getResultCode());

		shadowOf(activity).receiveResult(open.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		TestSupport.waitFor("list mark", () -> Screens.marked(Screens.row(list, "东钱湖")));

		// and back off
		detail.findViewById(R.id.btn_coll).performClick();
		// Tapping again on the same detail removes the record and brings the server count back to
		// its starting value.
		TestSupport.waitFor("uncollected", () -> "已取消收藏".equals(Screens.toast()));
		assertNull(collections.findCollection(user.getAccount(), 8));
		assertEquals(before, Screens.colCount(8));
	}

	@Test
	public void searchButtonOpensSearch() {
		ScenicListActivity activity = Robolectric.buildActivity(ScenicListActivity.class).setup().get();
		// The search button starts SearchScenicActivity and nothing more.
		activity.findViewById(R.id.btn_search).performClick();
		assertEquals(SearchScenicActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
