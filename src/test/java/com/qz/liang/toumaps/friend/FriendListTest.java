package com.qz.liang.toumaps.friend;

import static com.qz.liang.toumaps.friend.FriendScreens.names;
import static com.qz.liang.toumaps.friend.FriendScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.TestSupport;
import com.qz.liang.toumaps.activity.HomePageFuncActivity;
import com.qz.liang.toumaps.activity.friend.FriendListActivity;
import com.qz.liang.toumaps.activity.im.ChatActivity;
import com.qz.liang.toumaps.business.MenuItemId;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.entity.contact.Friend;
import com.qz.liang.toumaps.fragment.friend.FriendListFragment;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.widget.dialog.TouMapsProgressDialog;
import com.qz.liang.toumaps.widget.sortlist.SortListView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FriendListTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	static HomePageFuncActivity friendsTab() {
		return Robolectric.buildActivity(HomePageFuncActivity.class,
				HomePageFuncActivity.createIntent(RuntimeEnvironment.getApplication(), MenuItemId.FRIEND)).setup().get();
	}

	static ListView list(Activity screen) {
		return ((SortListView) screen.findViewById(R.id.sortListView)).getListView();
	}

	/** The friends tab loads the list once, sorted by first letter (pinyin), caches it; the slide bar jumps; a tap opens the chat. */
	@Test
	public void friendsTabListsSortedFriendsAndOpensChat() throws Exception {
		UserInfo me = TestSupport.login(TestSupport.newUser("我"));
		for (String nick : new String[] { "张三", "bob", "Alice", "陈晨" })
			TestSupport.makeFriends(TestSupport.newUser(nick), me);
		// the server replacement logs each request it answers
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		HomePageFuncActivity home;
		ListView list;
		try {
			home = friendsTab();
			list = list(home);
			TestSupport.waitFor("friends", () -> names(list).size() >= 4);
			TestSupport.answered();
		} finally {
			System.setOut(out);
		}
		assertEquals(1, log.toString().split("friend/getFriendList").length - 1);
		assertEquals(Arrays.asList("Alice", "bob", "陈晨", "张三"), names(list));
		assertEquals(4, new AppPreferences(home).getFriends().size());

		// the slide bar: touching "Z" brings 张三 (the last row, below the screen's edge) into view
		assertTrue(list.getLastVisiblePosition() < 4);
		View bar = ((SortListView) home.findViewById(R.id.sortListView)).getChildAt(1);
		float y = bar.getHeight() * 25.5f / 27;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, list.getLastVisiblePosition());

		FriendScreens.click(list, "陈晨");
		Intent chat = shadowOf(home).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("陈晨", chat.getStringExtra("name"));
	}

	/** Remark a friend and delete one (long press, confirm) on the friends screen: server and list change. */
	@Test
	public void friendsScreenRemarksAndDeletesFriends() throws Exception {
		UserInfo me = TestSupport.login(TestSupport.newUser("我"));
		UserInfo carl = TestSupport.newUser("Carl");
		TestSupport.makeFriends(TestSupport.newUser("Bob"), me);
		TestSupport.makeFriends(carl, me);
		FriendListActivity screen = Robolectric.buildActivity(FriendListActivity.class).setup().get();
		ListView list = list(screen);
		TestSupport.waitFor("friends", () -> names(list).size() == 2);

		FriendScreens.longPress(list, "Bob");
		FriendScreens.dialogClick(screen.getString(R.string.remark));
		FriendScreens.answerInput("老王");
		TestSupport.waitFor("remark shown", () -> names(list).contains("老王"));
		assertTrue(FriendScreens.friendsOnServer(me).toString().contains("\"remarkName\":\"老王\""));
		assertEquals("老王", ((Friend) new AppPreferences(screen).getFriends().get(0)).getDisplayName());

		FriendScreens.longPress(list, "Carl");
		FriendScreens.dialogClick(screen.getString(R.string.delete));
		ShadowDialog.getLatestDialog().findViewById(R.id.con_pos).performClick();
		TestSupport.waitFor("deleted", () -> names(list).equals(Arrays.asList("老王")));
		assertEquals("成功删除【Carl】", toast());
		assertEquals(1, FriendScreens.friendsOnServer(me).length());
		assertEquals(0, FriendScreens.friendsOnServer(carl).length());
	}

	/** The "my code" item in the title menu, on the tab and on the friends screen, shows a QR of my client URI. */
	@Test
	public void myQrCodeFromTitleMenuOnTabAndScreen() throws Exception {
		UserInfo me = TestSupport.login(TestSupport.newUser("我"));
		Activity[] screens = { friendsTab(), Robolectric.buildActivity(FriendListActivity.class).setup().get() };
		for (Activity screen : screens) {
			screen.findViewById(R.id.friend_menu).performClick();
			PopupWindow menu = FriendScreens.latestPopup();
			menu.getContentView().findViewById(R.id.friend_menu_mycode).performClick();
			PopupWindow qr = FriendScreens.latestPopup();
			assertNotSame(menu, qr);
			assertTrue(qr.isShowing());
			assertEquals(me.getClientUri(), FriendScreens.readQr((ImageView) qr.getContentView().findViewById(R.id.ivQrImg)));
		}
	}

	/**
	 * Rows sort by first letter (remark first, pinyin for Chinese), a caption heads each letter, "#" (last) for no letter;
	 * rows of one letter keep their order; a friend cached with no phone, avatar or remark stays.
	 */
	@Test
	public void listSortsByFirstLetterWithCaptionsAndHashLast() throws Exception {
		TestSupport.login(TestSupport.newUser("我"));
		List<Friend> cached = new ArrayList<Friend>();
		cached.add(new Friend(1, 100001, "", "zoe", 0, "", ""));
		cached.add(new Friend(2, 100002, "", " ", 0, "", ""));
		cached.add(new Friend(3, 100003, "", "Bob", 0, "", "阿宝"));
		cached.add(new Friend(4, 100004, "", "张三", 0, "", ""));
		cached.add(new Friend(5, 100005, "", "陈", 0, "", ""));
		cached.add(new Friend(6, 100006, null, "Nil", 0, null, null));
		cached.add(new Friend(7, 100007, "", "#7", 0, "", ""));
		new AppPreferences(RuntimeEnvironment.getApplication()).saveFriends(cached);
		ListView list = list(Robolectric.buildActivity(FriendListActivity.class).setup().get());
		assertEquals(Arrays.asList("阿宝", "陈", "Nil", "zoe", "张三", " ", "#7"), names(list));
		List<String> captions = new ArrayList<String>();
		for (View row : FriendScreens.rows(list))
			captions.add(FriendScreens.text(row, R.id.tv_letter));
		assertEquals(Arrays.asList("A", "C", "N", "Z", null, "#", null), captions);
	}

	/** Error paths: no account, a key the server no longer knows (10002), and remark/delete refused by the server. */
	@Test
	public void reloginAndFailureReplies() throws Exception {
		String relogin = RuntimeEnvironment.getApplication().getString(R.string.msg_relogin);
		ActivityController<FriendListActivity> noAccount = Robolectric.buildActivity(FriendListActivity.class).setup();
		assertEquals(relogin, toast());
		assertTrue(noAccount.get().isFinishing());
		noAccount.destroy();

		// a friend who removed me meanwhile: the server refuses remark and delete
		UserInfo me = TestSupport.login(TestSupport.newUser("我"));
		UserInfo gone = TestSupport.newUser("Gone");
		TestSupport.makeFriends(gone, me);
		HomePageFuncActivity home = friendsTab();
		ListView list = list(home);
		TestSupport.waitFor("friends", () -> names(list).size() == 1);
		TestSupport.post("friend/delFriend", "key", gone.getKey(), "id", String.valueOf(me.getId()));
		FriendScreens.longPress(list, "Gone");
		FriendScreens.dialogClick(home.getString(R.string.remark));
		FriendScreens.answerInput("X");
		FriendScreens.waitToast(home.getString(R.string.msg_modify_fail));
		FriendScreens.longPress(list, "Gone");
		FriendScreens.dialogClick(home.getString(R.string.delete));
		ShadowDialog.getLatestDialog().findViewById(R.id.con_pos).performClick();
		FriendScreens.waitToast(home.getString(R.string.msg_del_fail));

		// a stale key: the friends tab (alone, as the other tabs say it too) asks to log in again
		TestSupport.login(new UserInfo(me.getId(), me.getAccount(), "我", "", 1, "stale"));
		new AppPreferences(home).clearFriends();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FriendListFragment()).commit();
		FriendScreens.waitToast(relogin);
		// every reply lands here, not in the next test
		TestSupport.answered();

		// the friends screen, told the same, takes its progress dialog down
		Robolectric.buildActivity(FriendListActivity.class).setup();
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait instanceof TouMapsProgressDialog);
		TestSupport.waitFor("progress dialog down", () -> !wait.isShowing());
	}
}
