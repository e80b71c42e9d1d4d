package com.qz.liang.toumaps.friend;

import static com.qz.liang.toumaps.friend.FriendScreens.names;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.TestSupport;
import com.qz.liang.toumaps.activity.HomePageFuncActivity;
import com.qz.liang.toumaps.activity.im.ChatActivity;
import com.qz.liang.toumaps.business.MenuItemId;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.widget.sortlist.SortListView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FriendListTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	/** Job 1: the friends tab loads the list once, sorted by first letter (pinyin), caches it; a tap opens the chat. */
	@Test
	public void friendsTabListsSortedFriendsAndOpensChat() throws Exception {
		UserInfo me = TestSupport.login(TestSupport.newUser("我"));
		for (String nick : new String[] { "张三", "bob", "Alice", "陈晨" })
			TestSupport.makeFriends(TestSupport.newUser(nick), me);
		HomePageFuncActivity home = Robolectric.buildActivity(HomePageFuncActivity.class,
				HomePageFuncActivity.createIntent(RuntimeEnvironment.getApplication(), MenuItemId.FRIEND)).setup().get();
		ListView list = ((SortListView) home.findViewById(R.id.sortListView)).getListView();
		TestSupport.waitFor("friends", () -> { FriendScreens.dbg(names(list) + " " + list.getChildCount() + " " + list.getAdapter().getCount() + " " + list.getHeight() + " shown=" + list.isShown()); return names(list).size() >= 4; });
		assertEquals(Arrays.asList("Alice", "bob", "陈晨", "张三"), names(list));
		assertEquals(4, new AppPreferences(home).getFriends().size());

		FriendScreens.click(list, "陈晨");
		Intent chat = shadowOf(home).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
	}
}
