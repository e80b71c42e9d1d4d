/*
 * Covers adding friends: searching by account and sending a request, accepting a request opened
 * from the friends tab, push types 1 to 3 updating notifications and open lists, and the relogin
 * and refused branches. Users and friendships are made on the server through TestSupport.
 * FriendScreens reads and taps the rows and queries the requests and friend lists that the server
 * holds. The request screen loads its request list at start into the same ListView that search
 * results use, so search waits for pending replies before typing. Whether the friend cache in
 * AppPreferences already holds a user decides if a search result shows as added.
 */
package com.qz.liang.toumaps.friend;

import static com.qz.liang.toumaps.friend.FriendScreens.names;
import static com.qz.liang.toumaps.friend.FriendScreens.text;
import static com.qz.liang.toumaps.friend.FriendScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.TestSupport;
import com.qz.liang.toumaps.activity.HomePageFuncActivity;
import com.qz.liang.toumaps.activity.friend.AddFriendActivity;
import com.qz.liang.toumaps.activity.friend.FriendListActivity;
import com.qz.liang.toumaps.business.MenuItemId;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.util.AppPreferences;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AddFriendTest {

	/**
	 * Application context used for string resources and preferences.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	/**
	 * The request screen shows both its request list and search results in this one ListView.
	 */
	static ListView rowsOf(AddFriendActivity screen) {
		return (ListView) screen.findViewById(R.id.listview);
	}

	/** Types after the screen's request list has landed, which would otherwise replace a quicker search result. */
	static void search(AddFriendActivity screen, Object text) {
		// answered() is called before the text changes, so the request list's reply is handled
		// before the search starts.
		TestSupport.answered();
		((EditText) screen.findViewById(R.id.et_search)).setText(String.valueOf(text));
	}

	/** Typing a user's account finds them; "add" with a verification message sends the request. */
	@Test
	public void searchFindsUserAndSendsRequest() throws Exception {
		// Only the first user is logged in; Bob exists on the server just to be found.
		TestSupport.login(TestSupport.newUser("我"));
		UserInfo bob = TestSupport.newUser("Bob");
		AddFriendActivity screen = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		ListView list = rowsOf(screen);
		// Searches by Bob's account, and the result row is named by his nickname.
		search(screen, bob.getAccount());
		TestSupport.waitFor("search result", () -> names(list).equals(Arrays.asList("Bob")));
		FriendScreens.op(list, "Bob");
		// The add button asks for a verification message; answerInput fills in and confirms that
		// input.
		FriendScreens.answerInput("我是老同学");
		FriendScreens.waitToast(app.getString(R.string.msg_add_friend_req_ok));
		// The server stores the request with the message and state 0, read back as Bob's first
		// request.
		JSONObject req = FriendScreens.requestsOnServer(bob).getJSONObject(0);
		assertEquals("我是老同学", req.getString("msg"));
		assertEquals(0, req.getInt("state"));
	}

	/** A request, opened from the tab's header, accepted: both are friends; screens opened later and the tab show the new friend. */
	@Test
	public void acceptingRequestMakesFriendsAndListsShowThem() throws Exception {
		UserInfo me = TestSupport.login(TestSupport.newUser("我"));
		UserInfo amy = TestSupport.newUser("Amy");
		// Bea is already a friend, so the tab lists one row before the request is accepted.
		TestSupport.makeFriends(me, TestSupport.newUser("Bea"));
		// Amy's request is posted straight to the server with her key, so the request screen finds
		// it when it loads.
		TestSupport.post("friend/reqAddFriend", "key", amy.getKey(), "friendId", String.valueOf(me.getId()), "msg", "一起去旅行");
		ActivityController<HomePageFuncActivity> home = Robolectric.buildActivity(HomePageFuncActivity.class,
				HomePageFuncActivity.createIntent(app, MenuItemId.FRIEND)).setup();
		ListView tabList = FriendListTest.list(home.get());
		TestSupport.waitFor("tab", () -> names(tabList).equals(Arrays.asList("Bea")));
		// The tab's header item starts the request screen, and its intent is replayed into a newly
		// built activity.
		home.get().findViewById(R.id.head_item_new_friend).performClick();
		Intent open = shadowOf(home.get()).getNextStartedActivity();
		// Home is paused here so that its resume at the end triggers the reload being checked.
		home.pause();
		AddFriendActivity screen = Robolectric.buildActivity(AddFriendActivity.class, open).setup().get();
		ListView list = rowsOf(screen);
		TestSupport.waitFor("request", () -> names(list).equals(Arrays.asList("Amy")));
		// The request row shows Amy's verification message.
		assertEquals("一起去旅行", text(FriendScreens.row(list, "Amy"), R.id.tv_msg));
		FriendScreens.op(list, "Amy");
		FriendScreens.waitToast(app.getString(R.string.msg_add_Friend_ok));
		// After accepting, the button of the first row reads as added.
		assertEquals("已添加", text(FriendScreens.rows(list).get(0), R.id.btn_op));
		// The server now lists two friends for me, Bea and Amy, and Amy's first friend is me.
		assertEquals(2, FriendScreens.friendsOnServer(me).length());
		assertEquals(me.getId(), FriendScreens.friendsOnServer(amy).getJSONObject(0).getInt("id"));

		// A friends screen opened after accepting lists Amy before Bea.
		ListView later = FriendListTest.list(Robolectric.buildActivity(FriendListActivity.class).setup().get());
		TestSupport.waitFor("friends screen", () -> names(later).equals(Arrays.asList("Amy", "Bea")));
		// Resuming home reloads the tab's list, which then shows both friends.
		home.resume();
		TestSupport.waitFor("tab reloaded", () -> names(tabList).equals(Arrays.asList("Amy", "Bea")));
	}

	/** A request push (type 1) notifies (opening the requests screen) and shows live in the open requests screen. */
	@Test
	public void requestPushNotifiesAndAddsLiveRow() throws Exception {
		UserInfo me = TestSupport.login(TestSupport.newUser("我"));
		UserInfo dan = TestSupport.newUser("Dan");
		// The screen opens before any request exists, so its list starts empty.
		AddFriendActivity screen = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		ListView list = rowsOf(screen);
		// Waits for an open screen with an empty list, so the row seen later can only come from
		// the push.
		TestSupport.waitFor("empty request list", () -> !screen.isFinishing() && names(list).isEmpty());
		TestSupport.post("friend/reqAddFriend", "key", dan.getKey(), "friendId", String.valueOf(me.getId()), "msg", "hi");
		JSONObject req = FriendScreens.requestsOnServer(me).getJSONObject(0);
		// Pushes type 1 with the request as stored on the server, which posts a notification whose
		// content intent opens the request screen.
		FriendScreens.push(me, 1, req);
		Notification n = FriendScreens.notification(1);
		assertEquals("Dan 邀请您加为好友", n.tickerText.toString());
		assertEquals(AddFriendActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// Checked without waiting: the push adds the row to the open list at once.
		assertEquals(Arrays.asList("Dan"), names(list));
		FriendScreens.op(list, "Dan");
		FriendScreens.waitToast(app.getString(R.string.msg_add_Friend_ok));
		assertEquals(dan.getId(), FriendScreens.friendsOnServer(me).getJSONObject(0).getInt("id"));
	}

	/** An "agreed" push (type 2) notifies, clears the cache and reloads the open list; "deleted" (type 3) drops the friend from cache and list. */
	@Test
	public void agreedAndDeletedPushesUpdateTheList() throws Exception {
		UserInfo me = TestSupport.login(TestSupport.newUser("我"));
		UserInfo eve = TestSupport.newUser("Eve"), fay = TestSupport.newUser("Fay");
		TestSupport.makeFriends(me, eve);
		// The friends screen stays open so the pushes below can be seen changing its list.
		FriendListActivity screen = Robolectric.buildActivity(FriendListActivity.class).setup().get();
		ListView list = FriendListTest.list(screen);
		TestSupport.waitFor("friends", () -> names(list).equals(Arrays.asList("Eve")));

		// Fay becomes a friend on the server before the type-2 push, so the reload that push
		// starts finds her.
		TestSupport.makeFriends(me, fay);
		FriendScreens.push(me, 2, new JSONObject().put("nickName", "Fay"));
		Notification n = FriendScreens.notification(2);
		assertEquals("Fay 已同意加您为好友", n.tickerText.toString());
		assertEquals(FriendListActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		TestSupport.waitFor("reloaded", () -> names(list).equals(Arrays.asList("Eve", "Fay")));
		// The reload also refreshed the cache, which now holds both friends.
		assertEquals(2, new AppPreferences(app).getFriends().size());

		// Eve removes me on the server, and the type-3 push with her userId removes her from the
		// cache and the list with no wait.
		TestSupport.post("friend/delFriend", "key", eve.getKey(), "id", String.valueOf(me.getId()));
		FriendScreens.push(me, 3, new JSONObject().put("userId", eve.getId()));
		assertEquals(Arrays.asList("Fay"), names(list));
		assertEquals(1, new AppPreferences(app).getFriends().size());
	}

	/** Branches: a known friend shows as added; a stale cache lets one ask a friend, which the server refuses; no account; stale key. */
	@Test
	public void alreadyFriendAndReloginBranches() throws Exception {
		// With no login the screen shows the relogin toast and finishes.
		String relogin = app.getString(R.string.msg_relogin);
		ActivityController<AddFriendActivity> noAccount = Robolectric.buildActivity(AddFriendActivity.class).setup();
		assertEquals(relogin, toast());
		assertTrue(noAccount.get().isFinishing());
		noAccount.destroy();

		UserInfo me = TestSupport.login(TestSupport.newUser("我"));
		UserInfo gus = TestSupport.newUser("Gus");
		TestSupport.makeFriends(gus, me);
		// not yet cached: offered for adding, and the server refuses
		AddFriendActivity screen = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		ListView list = rowsOf(screen);
		search(screen, gus.getAccount());
		// the request list shows Gus too (agreed, so added): wait for the search's row
		TestSupport.waitFor("result", () -> names(list).equals(Arrays.asList("Gus"))
				&& "添加".equals(((TextView) FriendScreens.row(list, "Gus").findViewById(R.id.btn_op)).getText().toString()));
		// The server refuses a request to an existing friend, giving the add-failure toast.
		FriendScreens.op(list, "Gus");
		FriendScreens.answerInput("hi");
		FriendScreens.waitToast(app.getString(R.string.msg_add_fail));

		// cached (the list screen was opened): shown under my remark as already added
		TestSupport.post("friend/remark", "key", me.getKey(), "id", String.valueOf(gus.getId()), "name", "古斯");
		// Opening the friends screen loads the list from the server and fills the cache.
		ListView friends = FriendListTest.list(Robolectric.buildActivity(FriendListActivity.class).setup().get());
		TestSupport.waitFor("friends", () -> names(friends).size() == 1);
		screen = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		ListView list2 = rowsOf(screen);
		search(screen, gus.getAccount());
		TestSupport.waitFor("result", () -> names(list2).equals(Arrays.asList("古斯")));
		assertEquals("已添加", text(FriendScreens.rows(list2).get(0), R.id.btn_op));

		// A saved login whose key "stale" the server does not know makes the screen's first
		// request fail, which it answers with the relogin toast.
		TestSupport.login(new UserInfo(me.getId(), me.getAccount(), "我", "", 1, "stale"));
		Robolectric.buildActivity(AddFriendActivity.class).setup();
		FriendScreens.waitToast(relogin);
	}
}
