/*
 * Drives the chat and chat-group screens under Robolectric, one test per job, against a server
 * started before each test and signed out after it. Each test makes users and groups through the
 * ImFixture and TestSupport helpers and sends messages from other accounts. It then polls with
 * waitFor until the local tables (t_chat_history, t_chat_list, t_user), the AppPreferences group
 * cache or the rows a screen's adapter builds reach the expected state. A signOut then signIn
 * inside a test switches the local account mid-test. pick drives the friend picker that a screen
 * started for a result and hands that result back to the screen.
 */
package com.qz.liang.toumaps.im;

import static com.qz.liang.toumaps.TestSupport.login;
import static com.qz.liang.toumaps.TestSupport.makeFriends;
import static com.qz.liang.toumaps.TestSupport.newUser;
import static com.qz.liang.toumaps.TestSupport.waitFor;
import static com.qz.liang.toumaps.im.ImFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.TestSupport;
import com.qz.liang.toumaps.activity.HomePageFuncActivity;
import com.qz.liang.toumaps.activity.friend.SelectFriendActivity;
import com.qz.liang.toumaps.activity.im.ChatActivity;
import com.qz.liang.toumaps.activity.im.ChatGroupListActivity;
import com.qz.liang.toumaps.activity.im.ChatInfoActivity;
import com.qz.liang.toumaps.activity.im.CreateChatGroupActivity;
import com.qz.liang.toumaps.activity.plan.EditPlanActivity;
import com.qz.liang.toumaps.activity.sys.SysSettingActivity;
import com.qz.liang.toumaps.business.MenuItemId;
import com.qz.liang.toumaps.business.message.GroupCreator;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.entity.im.GroupInfo;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.widget.sortlist.SortListView;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One test per job of chat and chat groups, through the app's screens, the IM stand-in and the server. */
@RunWith(RobolectricTestRunner.class)
public class ImJobsTest {

	@Before
	public void setUp() throws Exception {
		// Users, groups and plans are all created through the server, so it must be up before any
		// newUser call.
		TestSupport.startServer();
	}

	@After
	public void tearDown() {
		// Signing out after every test keeps an IM session from carrying over into the next one.
		signOut();
	}

	/** The home menu signs the IM in; messages arrive; logging out in the settings stops them. */
	@Test
	public void imSignInReceivesAndLogoutStops() throws Exception {
		// login, unlike the signIn used elsewhere, is followed by opening the home screen, which
		// does the IM sign-in this test checks.
		UserInfo a = login(newUser("阿甲")), b = newUser("阿乙");
		open(HomePageFuncActivity.class, null);
		// Lets the home screen's start-up work run before b sends anything.
		idle();
		send(b, im(a), "你好");
		// Delivery is asynchronous, so the row count is polled until exactly one saved copy exists
		// for a.
		waitFor("received", () -> count("SELECT * FROM t_chat_history WHERE owner_id=? AND content=?", a.getId(), "你好") == 1);

		SysSettingActivity settings = open(SysSettingActivity.class, null);
		settings.findViewById(R.id.item_logout).performClick();
		idle();
		send(b, im(a), "还在吗");
		// Absence can't be awaited, so the test gives a stray message 300 ms to arrive, runs the
		// looper, then expects no row.
		Thread.sleep(300);
		idle();
		assertEquals(0, count("SELECT * FROM t_chat_history WHERE owner_id=? AND content=?", a.getId(), "还在吗"));
	}

	/** A friend's chat from the friends tab; the sent text shows, is saved and heads the conversations. */
	@Test
	public void oneToOneChatSendsSavesAndListsTheConversation() throws Exception {
		// signIn, unlike login in the first test, also signs the IM in; makeFriends puts b in a's
		// friends tab.
		UserInfo a = signIn(newUser("阿甲")), b = newUser("阿乙");
		makeFriends(b, a);
		HomePageFuncActivity home = open(HomePageFuncActivity.class,
				HomePageFuncActivity.createIntent(app(), MenuItemId.FRIEND));
		ListView friends = ((SortListView) home.findViewById(R.id.sortListView)).getListView();
		// The friend list fills asynchronously, so the row for 阿乙 is awaited before it is clicked.
		waitFor("friends", () -> row(friends, "阿乙") > 0);
		click(friends, row(friends, "阿乙"));
		ChatActivity chat = next(home, ChatActivity.class);
		assertEquals("阿乙", text(chat, R.id.tvTitle));
		// The group button is hidden in a one-to-one chat and shown in a group chat (see
		// groupChatSendAndReceive).
		assertEquals(View.GONE, chat.findViewById(R.id.group).getVisibility());

		((EditText) chat.findViewById(R.id.et_msg)).setText(" 你好 ");
		chat.findViewById(R.id.btn_send).performClick();
		// The padded " 你好 " shows trimmed; ">" marks a bubble a sent and "<" one a received.
		assertEquals(Arrays.asList(">你好"), bubbles(chat));
		assertEquals("", text(chat, R.id.et_msg));
		// The saved row has a as both owner and sender and b as receiver, and a's own message
		// leaves b's unread count at 0.
		waitFor("saved", () -> count("SELECT * FROM t_chat_history WHERE owner_id=? AND send_from=? AND recv_id=? AND content=?",
				a.getId(), a.getId(), b.getId(), "你好") == 1 && unread(a, b) == 0);
		((EditText) chat.findViewById(R.id.et_msg)).setText("出发了吗");
		chat.findViewById(R.id.btn_send).performClick();
		waitFor("saved again", () -> count("SELECT * FROM t_chat_history WHERE owner_id=?", a.getId()) == 2);
		// Two sends must still leave one profile row for b and one conversation for a; the pause
		// lets any late write land first.
		Thread.sleep(200);
		assertEquals(1, count("SELECT * FROM t_user WHERE owner_id=? AND user_id=?", a.getId(), b.getId()));
		assertEquals(1, count("SELECT * FROM t_chat_list WHERE owner_id=?", a.getId()));

		// The messages tab lists b's conversation by name only, with no count prefix, since
		// nothing is unread.
		ListView conv = conversations(messagesTab());
		waitFor("conversation", () -> rows(conv).equals(Arrays.asList("阿乙")));
	}

	/** A stranger's messages are saved with his fetched profile, counted unread and notified; the open chat shows them and marks them read. */
	@Test
	public void receivedMessagesAreSavedCountedNotifiedAndShown() throws Exception {
		UserInfo a = signIn(newUser("阿甲")), b = newUser("阿乙");
		send(b, im(a), "在吗");
		// the second is sent once the first is in, so the two never share a send time (the history's order)
		waitFor("one unread", () -> unread(a, b) == 1);
		send(b, im(a), "明天见");
		waitFor("two unread", () -> unread(a, b) == 2);
		// b is not a friend, so the profile row carrying his name can only have come from a
		// lookup.
		assertEquals(1, count("SELECT * FROM t_user WHERE owner_id=? AND user_id=? AND user_name=?", a.getId(), b.getId(), "阿乙"));
		assertTrue(notified());

		// Opening the chat with b's IM account as the session shows his history oldest first and
		// resets the unread count.
		ChatActivity chat = chat(im(b), "阿乙");
		waitFor("history", () -> bubbles(chat).equals(Arrays.asList("<在吗", "<明天见")));
		waitFor("read", () -> unread(a, b) == 0);
		send(b, im(a), "到了");
		waitFor("appended", () -> bubbles(chat).equals(Arrays.asList("<在吗", "<明天见", "<到了")));
		waitFor("read again", () -> count("SELECT * FROM t_chat_history WHERE owner_id=?", a.getId()) == 3 && unread(a, b) == 0);
		// A message arriving in the open chat is shown and marked read without raising a
		// notification.
		assertFalse(notified());
	}

	/** The messages tab lists conversations newest first with names and unread badges; a tap opens one, a long press deletes it. */
	@Test
	public void conversationsListOpenAndDelete() throws Exception {
		// The group is made by b before a signs in, so a learns of it only through the messages
		// that follow.
		UserInfo a = newUser("阿甲"), b = newUser("阿乙");
		String g = group(b, "周末群", a);
		signIn(a);
		send(b, im(a), "你好");
		waitFor("one-to-one", () -> unread(a, b) == 1);
		send(b, g, "集合");
		send(b, g, "八点");
		// Two group messages make unread 2 while the one-to-one count stays 1.
		waitFor("group", () -> unread(a, g) == 2);

		HomePageFuncActivity home = messagesTab();
		ListView conv = conversations(home);
		// Rows read "unread|name"; the group is first because its messages came after b's private
		// one.
		waitFor("listed", () -> rows(conv).equals(Arrays.asList("2|周末群", "1|阿乙")));
		click(conv, 0);
		// A tap starts the chat with the group id as "session" and the group name as "name".
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(g, open.getStringExtra("session"));
		assertEquals("周末群", open.getStringExtra("name"));

		// Row 1 is 阿乙's conversation; its long-press menu offers 删除记录.
		longPress(conv, 1);
		menu("删除记录");
		// The list drops the deleted row at once, with no wait.
		assertEquals(Arrays.asList("2|周末群"), rows(conv));
		assertEquals(-1, unread(a, b));
		assertEquals(-1, unread(a, g));
	}

	/** The friends header opens my chat groups, from the IM with their owners' profiles, cached; a tap opens the group chat. */
	@Test
	public void myChatGroupsFromTheImWithOwnersCached() throws Exception {
		// c owns the group and a is only a member, so the owner's name has to be fetched from c's
		// profile.
		UserInfo a = newUser("阿甲"), c = newUser("阿丙");
		String g = group(c, "周末群", a);
		signIn(a);
		HomePageFuncActivity home = open(HomePageFuncActivity.class,
				HomePageFuncActivity.createIntent(app(), MenuItemId.FRIEND));
		ListView friends = ((SortListView) home.findViewById(R.id.sortListView)).getListView();
		// The chat-group entry lives in the list's header row at adapter position 0; the row is
		// built fresh and its button clicked.
		friends.getAdapter().getView(0, null, friends).findViewById(R.id.head_item_chat_group).performClick();
		ChatGroupListActivity groups = next(home, ChatGroupListActivity.class);
		ListView lv = (ListView) groups.findViewById(R.id.listview);
		waitFor("groups", () -> rows(lv).equals(Arrays.asList("周末群")));
		// Listing the groups also writes them to AppPreferences, with the owner's name filled in.
		List<GroupInfo> cached = new AppPreferences(app()).getChatGroups();
		assertEquals(1, cached.size());
		assertEquals(g, cached.get(0).getGroupId());
		assertEquals("阿丙", cached.get(0).getOwnerName());

		click(lv, 0);
		Intent open = shadowOf(groups).getNextStartedActivity();
		assertEquals(g, open.getStringExtra("session"));
		assertEquals("周末群", open.getStringExtra("name"));
	}

	/** Create a chat group with picked friends; a missing name or member gives the code's message. */
	@Test
	public void createChatGroupWithPickedFriends() throws Exception {
		UserInfo a = signIn(newUser("阿甲")), b = newUser("阿乙"), c = newUser("阿丙");
		makeFriends(b, a);
		makeFriends(c, a);
		ChatGroupListActivity groups = open(ChatGroupListActivity.class, null);
		groups.findViewById(R.id.new_group).performClick();
		// The new-group button starts the create screen for a result; its intent is reused to
		// build that screen.
		Intent req = shadowOf(groups).getNextStartedActivityForResult().intent;
		CreateChatGroupActivity create = open(CreateChatGroupActivity.class, req);
		// The name is checked before the members: an empty form toasts the name message first.
		create.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入聊天组名称", toast());
		((EditText) create.findViewById(R.id.et_name)).setText("自驾群");
		create.findViewById(R.id.btn_submit).performClick();
		assertEquals("请选择聊天组成员", toast());

		GridView grid = (GridView) create.findViewById(R.id.gridview);
		// With no members, tile 0 is the add tile; picking nobody or cancelling leaves it the only
		// tile.
		click(grid, 0);
		pick(create);
		assertEquals(Arrays.asList("添加"), rows(grid));
		click(grid, 0);
		TestSupport.cancelled(create);
		assertEquals(Arrays.asList("添加"), rows(grid));
		click(grid, 0);
		// Picked friends appear in pick order, ahead of the add tile.
		pick(create, "阿乙", "阿丙");
		assertEquals(Arrays.asList("阿乙", "阿丙", "添加"), rows(grid));
		create.findViewById(R.id.btn_submit).performClick();
		waitFor("created", create::isFinishing);
		assertEquals("创建成功", toast());
		// The create screen finished after the success toast; its result goes back so the group
		// list reloads.
		back(groups, req, create);
		ListView lv = (ListView) groups.findViewById(R.id.listview);
		waitFor("listed", () -> rows(lv).equals(Arrays.asList("自驾群")));
		String g = ((GroupInfo) new AppPreferences(app()).getChatGroups().get(0)).getGroupId();
		// The IM group holds the creator first, then the picked friends.
		assertEquals(Arrays.asList(im(a), im(b), im(c)), members(g));
	}

	/** A group chat: the sender's conversation is the group's, the members receive it in the group. */
	@Test
	public void groupChatSendAndReceive() throws Exception {
		UserInfo a = signIn(newUser("阿甲")), b = newUser("阿乙");
		String g = group(a, "自驾群", b);
		ChatActivity chat = chat(g, "自驾群");
		assertEquals(View.VISIBLE, chat.findViewById(R.id.group).getVisibility());
		((EditText) chat.findViewById(R.id.et_msg)).setText("出发");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals(Arrays.asList(">出发"), bubbles(chat));
		// the screen's thread, which hands the sender the group's server lookup, is busy a moment
		Thread.sleep(200);
		// type=2 marks a group conversation, named after the group.
		waitFor("group conversation", () -> count("SELECT * FROM t_chat_list WHERE owner_id=? AND group_id=? AND type=2 AND name=?",
				a.getId(), g, "自驾群") == 1);
		assertEquals(1, count("SELECT * FROM t_chat_history WHERE owner_id=? AND group_id=? AND target_type=2", a.getId(), g));

		signOut();
		signIn(b);
		// b gets the group message when he signs in and sees it as one unread in the group's
		// conversation.
		waitFor("b's group conversation", () -> unread(b, g) == 1);
		assertEquals(1, count("SELECT * FROM t_chat_list WHERE owner_id=? AND group_id=? AND name=?", b.getId(), g, "自驾群"));
		ChatActivity chatB = chat(g, "自驾群");
		waitFor("shown", () -> bubbles(chatB).equals(Arrays.asList("<出发")));
	}

	/** The owner's group info: members with names; remove one, invite a friend, dismiss the group (IM and server). */
	@Test
	public void groupInfoOwnerRemovesInvitesAndDismisses() throws Exception {
		UserInfo a = signIn(newUser("阿甲")), b = newUser("阿乙"), c = newUser("阿丙"), d = newUser("阿丁");
		makeFriends(d, a);
		String g = group(a, "自驾群", b, c);
		int plan = plan(a, "自驾");
		// Linking the group to a plan on the server lets the dismissal later check that the link
		// is removed.
		TestSupport.post("chat/createGroup", "key", a.getKey(), "planId", String.valueOf(plan), "groupId", g);

		ChatActivity chat = chat(g, "自驾群");
		chat.findViewById(R.id.group).performClick();
		ChatInfoActivity info = next(chat, ChatInfoActivity.class);
		GridView grid = (GridView) info.findViewById(R.id.gridview);
		// The title reads "name(member count)" once the members have loaded.
		waitFor("members", () -> text(info, R.id.tvTitle).equals("自驾群(3)"));
		// For the owner the members come owner first, followed by an add tile, and the button
		// reads 解散群.
		assertEquals(Arrays.asList("阿甲", "阿乙", "阿丙", "添加"), rows(grid));
		assertEquals("解散群", text(info, R.id.btn_quit_group));

		// A long press on 阿丙 (index 2) removes him straight away, from the screen and from the IM
		// group.
		longPress(grid, 2);
		assertEquals("自驾群(2)", text(info, R.id.tvTitle));
		assertEquals(Arrays.asList(im(a), im(b)), members(g));
		// After the removal, index 2 is the add tile.
		click(grid, 2);
		pick(info, "阿丁");
		assertEquals(Arrays.asList("阿甲", "阿乙", "阿丁", "添加"), rows(grid));
		assertEquals(Arrays.asList(im(a), im(b), im(d)), members(g));

		// Picking nobody and cancelling both leave the four tiles unchanged.
		click(grid, 3);
		pick(info);
		click(grid, 3);
		TestSupport.cancelled(info);
		assertEquals(4, grid.getAdapter().getCount());

		info.findViewById(R.id.btn_quit_group).performClick();
		confirm();
		assertTrue(info.isFinishing());
		// Dismissing deletes the IM group, so a members query gives null, and unlinks it from the
		// plan.
		waitFor("dismissed", () -> members(g) == null);
		waitFor("server unlinked", () -> chatGroupOf(a, plan).isEmpty());
	}

	/** A member's group info: no add tile, a long press removes nobody, quitting leaves the IM group and clears the cache. */
	@Test
	public void groupInfoMemberQuits() throws Exception {
		UserInfo a = newUser("阿甲"), b = signIn(newUser("阿乙"));
		String g = group(a, "自驾群", b);
		// The group is seeded into the cache so the test can see quitting empty it.
		new AppPreferences(app()).saveChatGroups(Arrays.asList(new GroupInfo(g, "自驾群", a.getId(), "阿甲", "")));
		ChatInfoActivity info = open(ChatInfoActivity.class, ChatInfoActivity.newIntent(app(), g, "自驾群"));
		GridView grid = (GridView) info.findViewById(R.id.gridview);
		waitFor("members", () -> text(info, R.id.tvTitle).equals("自驾群(2)"));
		assertEquals(Arrays.asList("阿甲", "阿乙"), rows(grid));
		// b is not the owner, so there is no add tile and the button reads 退出群.
		assertEquals("退出群", text(info, R.id.btn_quit_group));
		// A long press on the owner (index 0) removes nobody.
		longPress(grid, 0);
		assertEquals(2, grid.getAdapter().getCount());

		info.findViewById(R.id.btn_quit_group).performClick();
		confirm();
		assertTrue(info.isFinishing());
		waitFor("quit", () -> members(g).equals(Arrays.asList(im(a))));
		assertEquals(0, new AppPreferences(app()).getChatGroups().size());
	}

	/** A plan's chat group is made with the plan and joined with it; its chat reaches the joiner. */
	@Test
	public void planChatGroupCreatedAndJoined() throws Exception {
		UserInfo a = signIn(newUser("阿甲")), b = newUser("阿乙");
		int plan = plan(a, "海岛", b);
		// No member array is passed; b's membership is checked only after he joins the plan below.
		new GroupCreator().createGroup(app(), a, plan, "海岛", null);
		waitFor("linked on the server", () -> !chatGroupOf(a, plan).isEmpty());
		String g = chatGroupOf(a, plan);
		ListView conv = conversations(messagesTab());
		waitFor("plan group conversation", () -> rows(conv).equals(Arrays.asList("海岛")));

		signOut();
		signIn(b);
		EditPlanActivity e = open(EditPlanActivity.class,
				new Intent(app(), EditPlanActivity.class).putExtra("id", plan));
		// A user who is not yet in the plan sees 加入行程 on the submit button once the plan loads.
		waitFor("plan shown", () -> text(e, R.id.btn_submit).equals("加入行程"));
		e.findViewById(R.id.btn_submit).performClick();
		waitFor("joined", () -> members(g).contains(im(b)));
		send(a, g, "集合");
		waitFor("b's plan group conversation", () -> unread(b, g) == 1);
		// b's conversation takes the plan's title as its name.
		assertEquals(1, count("SELECT * FROM t_chat_list WHERE owner_id=? AND group_id=? AND name=?", b.getId(), g, "海岛"));
	}

	/** In the friend picker the caller opened, ticks the friends with these names and confirms; none: leaves by back. */
	static void pick(Activity caller, String... names) {
		// Reads the intent the caller started for a result and builds the picker from it.
		Intent req = shadowOf(caller).getNextStartedActivityForResult().intent;
		SelectFriendActivity p = open(SelectFriendActivity.class, req);
		ListView lv = ((SortListView) p.findViewById(R.id.sortListView)).getListView();
		// Friends load asynchronously; rows are read only once there are any.
		waitFor("friends listed", () -> lv.getAdapter().getCount() > 0);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			for (String n : names)
				if (Arrays.asList(texts(row).split("\\|")).contains(n))
					row.performClick();
		}
		// With no names the picker is left by its back button, otherwise confirmed with OK.
		p.findViewById(names.length == 0 ? R.id.back : R.id.btn_ok).performClick();
		// The picker must have finished; its result code and intent are then delivered to the
		// caller.
		back(caller, req, p);
	}
}
