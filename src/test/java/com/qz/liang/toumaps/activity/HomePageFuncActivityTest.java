/*
 * Checks the home screen's launch state: four visible tabs labelled in order, the map tab checked,
 * the side menu opening from btn_menu, and a tab switch that unchecks the map tab and shows the
 * fragment container. The server is started before each test so that any request the screen makes
 * at start has somewhere to go.
 */
package com.qz.liang.toumaps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.TestSupport;
import com.qz.liang.toumaps.widget.button.HomePageIndexButton;
import com.qz.liang.toumaps.widget.menu.HomePageMenuView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomePageFuncActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@Test
	public void launcherOpensWithFourTabsAndItsMenu() {
		HomePageFuncActivity activity = Robolectric.buildActivity(HomePageFuncActivity.class).setup().get();
		// The two arrays pair by index: tabIds[i] must show names[i] in its tv_name, so their
		// order must match.
		int[] tabIds = { R.id.tab_map, R.id.tab_msg, R.id.tab_friend, R.id.tab_plan };
		String[] names = { "地图", "消息", "好友", "计划" };
		for (int i = 0; i < tabIds.length; i++) {
			HomePageIndexButton tab = (HomePageIndexButton) activity.findViewById(tabIds[i]);
			assertEquals(View.VISIBLE, tab.getVisibility());
			assertEquals(names[i], ((TextView) tab.findViewById(R.id.tv_name)).getText().toString());
		}
		assertTrue(((HomePageIndexButton) activity.findViewById(R.id.tab_map)).isChecked());

		HomePageMenuView menu = (HomePageMenuView) activity.findViewById(R.id.home_menu);
		// Waits until the menu is hidden, so that after the click isShow turning true can only
		// come from the click.
		TestSupport.waitFor("menu hidden", () -> !menu.isShow());
		activity.findViewById(R.id.btn_menu).performClick();
		TestSupport.waitFor("menu shown", menu::isShow);

		((HomePageIndexButton) activity.findViewById(R.id.tab_friend)).performClick();
		// Choosing the friend tab unchecks the map tab and shows the fragment container.
		assertFalse(((HomePageIndexButton) activity.findViewById(R.id.tab_map)).isChecked());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_con).getVisibility());
	}
}
