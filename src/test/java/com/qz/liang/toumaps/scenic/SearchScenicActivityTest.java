/*
 * Tests the search screen: it loads all twelve spots from the server, filters the shown rows by
 * the et_search text each time it changes, and a tapped row opens ScenicDetailActivity with that
 * spot's id.
 */
package com.qz.liang.toumaps.scenic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.TestSupport;
import com.qz.liang.toumaps.activity.scenic.ScenicDetailActivity;
import com.qz.liang.toumaps.activity.scenic.SearchScenicActivity;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchScenicActivityTest {

	@Before
	public void setUp() throws Exception {
		// The search list loads from the server, so the server is started before each test.
		TestSupport.startServer();
	}

	@Test
	public void searchFiltersListedSpotsByNameAndOpensDetail() {
		SearchScenicActivity search = Robolectric.buildActivity(SearchScenicActivity.class).setup().get();
		ListView list = (ListView) search.findViewById(R.id.listview);
		EditText text = (EditText) search.findViewById(R.id.et_search);
		TestSupport.waitFor("spots", () -> list.getAdapter().getCount() == 12);
		// The filter matches substrings: every name containing the character stays, and the names
		// are compared as a set because order is not asserted.
		text.setText("山");
		assertEquals(new HashSet<String>(Arrays.asList("白云山", "梧桐山", "乐山大佛", "峨眉山")),
				new HashSet<String>(Screens.names(list)));
		// Leading and trailing spaces must be ignored, which leaves exactly one match.
		text.setText(" 西湖 ");
		assertEquals(Arrays.asList("西湖"), Screens.names(list));
		Screens.pick(list, R.id.tv_name, "西湖");
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(ScenicDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(5, open.getIntExtra("id", 0));
		// Clearing the text restores all twelve rows without another load.
		text.setText("");
		assertEquals(12, list.getAdapter().getCount());
	}
}
