/*
 * Checks the friend picker end to end: three friends are made on the server, and one of them is
 * hidden through the "notShowIds" extra. The test then picks a friend and reads the result. With
 * nothing cached, the list fills from the server, so it waits for two rows. The picks come back as
 * a JSON array string in the result's "data" extra.
 */
package com.qz.liang.toumaps.friend;

import static com.qz.liang.toumaps.friend.FriendScreens.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.TestSupport;
import com.qz.liang.toumaps.activity.friend.SelectFriendActivity;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.entity.contact.Friend;
import com.qz.liang.toumaps.widget.sortlist.SortListView;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectFriendTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	/** Pick friends (loaded from the server when nothing is cached); ids in notShowIds are not offered; the picks come back as data. */
	@Test
	public void pickedFriendsComeBackAsData() throws Exception {
		UserInfo me = TestSupport.login(TestSupport.newUser("我"));
		UserInfo ivy = TestSupport.newUser("Ivy"), jay = TestSupport.newUser("Jay"), kim = TestSupport.newUser("Kim");
		for (UserInfo u : new UserInfo[] { ivy, jay, kim })
			TestSupport.makeFriends(u, me);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectFriendActivity.class)
				.putExtra("notShowIds", new int[] { jay.getId() });
		SelectFriendActivity screen = Robolectric.buildActivity(SelectFriendActivity.class, intent).setup().get();
		ListView list = ((SortListView) screen.findViewById(R.id.sortListView)).getListView();
		// The list is loaded asynchronously, so the test waits for both rows before reading names.
		TestSupport.waitFor("friends", () -> names(list).size() == 2);
		assertEquals(Arrays.asList("Ivy", "Kim"), names(list));

		FriendScreens.row(list, "Kim").performClick();
		// FriendScreens.row renders a fresh view from the adapter, so a checked box here shows
		// that the adapter kept the pick, not just the clicked view.
		assertTrue(((CheckBox) FriendScreens.row(list, "Kim").findViewById(R.id.checkbox)).isChecked());
		screen.findViewById(R.id.btn_ok).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		JSONArray data = new JSONArray(shadowOf(screen).getResultIntent().getStringExtra("data"));
		assertEquals(1, data.length());
		// Friend.fromJson decodes the returned entry so its id and display name can be compared
		// with Kim's.
		Friend picked = Friend.fromJson(data.getJSONObject(0));
		assertEquals(kim.getId(), picked.getId());
		assertEquals("Kim", picked.getDisplayName());
	}
}
