package com.qz.liang.toumaps.im;

import static com.qz.liang.toumaps.TestSupport.newUser;
import static com.qz.liang.toumaps.TestSupport.waitFor;
import static com.qz.liang.toumaps.im.ImFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.TestSupport;
import com.qz.liang.toumaps.activity.im.ChatActivity;
import com.qz.liang.toumaps.activity.im.ChatGroupListActivity;
import com.qz.liang.toumaps.activity.im.ChatInfoActivity;
import com.qz.liang.toumaps.business.message.GroupCreator;
import com.qz.liang.toumaps.business.message.GroupMemberManager;
import com.qz.liang.toumaps.business.message.PublicGroupSearcher;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.entity.chat.ChatMessage;
import com.qz.liang.toumaps.entity.chat.ChatSession;
import com.qz.liang.toumaps.util.database.ChatHistoryDao;
import com.qz.liang.toumaps.util.database.ChatListDao;
import com.qz.liang.toumaps.util.im.ImHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the chat jobs rest on: session ids, unread counts, muted chats, DAO queries, paging, errors. */
@RunWith(RobolectricTestRunner.class)
public class ImRulesTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@After
	public void tearDown() {
		signOut();
	}

	/** A user's IM account is the prefix and the id; anything else is a group and parses to -1. */
	@Test
	public void sessionIdsOneToOneAndGroup() {
		assertEquals("toumapspersion42", ImHelper.buildSessionId(42));
		assertTrue(ImHelper.isSessionId(" toumapspersion7 "));
		assertEquals(7, ImHelper.parseSessionId(" toumapspersion7 "));
		assertEquals(-1, ImHelper.parseSessionId("toumapspersionx"));
		assertFalse(ImHelper.isSessionId("g1234"));
		assertEquals(-1, ImHelper.parseSessionId("g1234"));
	}

	/** Unread counts: +1 a message, badge "..." above 99, none at 0; sending moves the group's conversation to the top. */
	@Test
	public void unreadCountsAndConversationOrder() throws Exception {
		UserInfo a = newUser("阿甲"), b = newUser("阿乙"), c = newUser("阿丙");
		String g = group(c, "周末群", a);
		signIn(a);
		send(c, g, "集合");
		waitFor("group", () -> unread(a, g) == 1);
		for (int i = 0; i < 3; i++)
			send(b, im(a), "第" + i + "条");
		waitFor("three unread", () -> unread(a, b) == 3);
		ChatListDao l = new ChatListDao(app());
		assertTrue(l.hasUnread(a.getId()));
		ChatSession s = l.findChat(a.getId(), b.getId());
		s.setNotReadCount(120);
		l.updateChat(s);
		ListView conv = conversations(messagesTab());
		waitFor("listed", () -> rows(conv).equals(Arrays.asList("...|阿乙", "1|周末群")));

		ChatActivity chat = chat(g, "周末群");
		((EditText) chat.findViewById(R.id.et_msg)).setText("好");
		chat.findViewById(R.id.btn_send).performClick();
		waitFor("refreshed", () -> l.findGroupChat(a.getId(), g).getUpdateTime() > l.findChat(a.getId(), b.getId()).getUpdateTime());
		ListView conv2 = conversations(messagesTab());
		waitFor("group on top, read", () -> rows(conv2).equals(Arrays.asList("周末群", "...|阿乙")));
	}

	/** A muted group (switch in its info, shown again on reopening) stores and counts its messages without alerting; others alert once. */
	@Test
	public void mutedChatIsCountedButNotAlerted() throws Exception {
		UserInfo a = signIn(newUser("阿甲")), b = newUser("阿乙"), c = newUser("阿丙");
		String g = group(c, "周末群", a);
		ChatInfoActivity info = open(ChatInfoActivity.class, ChatInfoActivity.newIntent(app(), g, "周末群"));
		waitFor("members", () -> text(info, R.id.tvTitle).equals("周末群(2)"));
		ToggleButton mute = (ToggleButton) info.findViewById(R.id.togbtn_notify_msg);
		assertFalse(mute.isChecked());
		mute.performClick();
		waitFor("saved", () -> count("SELECT * FROM t_chat_settings WHERE owner_id=? AND group_id=? AND notify_type=1",
				a.getId(), g) == 1);
		ChatInfoActivity again = open(ChatInfoActivity.class, ChatInfoActivity.newIntent(app(), g, "周末群"));
		waitFor("shown muted", () -> ((ToggleButton) again.findViewById(R.id.togbtn_notify_msg)).isChecked());

		int before = delivered();
		send(c, g, "静音");
		waitFor("handled", () -> delivered() == before + 1);
		assertEquals(1, unread(a, g));
		assertFalse(notified());
		Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
		assertNull(shadowOf(vibrator).getPattern());

		send(b, im(a), "你好");
		waitFor("alerted", () -> delivered() == before + 2 && notified());
		assertEquals(-1, shadowOf(vibrator).getRepeat());
	}

	/** A group message with the group list cached and no conversation yet gets its conversation, and later messages still come. */
	@Test
	public void groupMessageWithCachedGroupsGetsItsConversation() throws Exception {
		UserInfo a = signIn(newUser("阿甲")), b = newUser("阿乙"), c = newUser("阿丙");
		String g = group(c, "周末群", a);
		ListView lv = (ListView) open(ChatGroupListActivity.class, null).findViewById(R.id.listview);
		waitFor("groups cached", () -> rows(lv).equals(Arrays.asList("周末群")));
		send(c, g, "一");
		send(c, g, "二");
		waitFor("group conversation", () -> unread(a, g) == 2);
		send(b, im(a), "三");
		waitFor("later message", () -> unread(a, b) == 1);
	}

	/** A public-group search reports the group found, then a missing one as none, and takes the next search each time. */
	@Test
	public void publicGroupSearchReportsFoundAndMissing() throws Exception {
		UserInfo a = signIn(newUser("阿甲")), b = newUser("阿乙");
		String g = group(b, "周末群", a);
		PublicGroupSearcher s = new PublicGroupSearcher(app());
		List<String> found = new ArrayList<String>();
		s.setCallback((error, info) -> found.add(error ? "error" : info == null ? "none" : info.getGroupId() + "|" + info.getOwnerName()));
		assertTrue(s.searchGroup(g));
		waitFor("found", () -> found.size() == 1);
		assertTrue(s.searchGroup(g + "0"));
		waitFor("none", () -> found.size() == 2);
		assertEquals(Arrays.asList(g + "|阿乙", "none"), found);
		assertTrue(s.searchGroup(g));
	}

	/** A group made with no result listener still gets its members; a plan's group invites the members it is given. */
	@Test
	public void groupsInviteTheirMembersWithoutAListener() throws Exception {
		UserInfo a = signIn(newUser("阿甲")), b = newUser("阿乙"), c = newUser("阿丙");
		new GroupMemberManager().createGroupWithMembers(app(), a, "无回调群", new Integer[] { b.getId() });
		idle();
		ListView lv = (ListView) open(ChatGroupListActivity.class, null).findViewById(R.id.listview);
		waitFor("made", () -> rows(lv).equals(Arrays.asList("无回调群")));

		int plan = plan(a, "海岛", c);
		new GroupCreator().createGroup(app(), a, plan, "海岛", new int[] { c.getId() });
		waitFor("linked", () -> !chatGroupOf(a, plan).isEmpty());
		waitFor("invited", () -> members(chatGroupOf(a, plan)).equals(Arrays.asList(im(a), im(c))));
	}

	/** Pulling the chat down loads the next 20 older messages, with their texts, before the shown ones. */
	@Test
	public void pullLoadsOlderHistoryTwentyAtATime() throws Exception {
		UserInfo a = signIn(newUser("阿甲")), b = newUser("阿乙");
		long t = System.currentTimeMillis() - 3600000L;
		for (int i = 0; i < 25; i++) {
			boolean mine = i % 2 == 1;
			new ChatHistoryDao(app()).insertChatMessage(new ChatMessage(0, a.getId(), 1, mine ? 2 : 1, 1, "",
					mine ? a.getId() : b.getId(), mine ? b.getId() : a.getId(), "m" + i, t + i * 1000L));
		}
		ChatActivity chat = chat(im(b), "阿乙");
		waitFor("last 20", () -> bubbles(chat).size() == 20);
		assertEquals(Arrays.asList(">m5", "<m6", ">m7"), bubbles(chat).subList(0, 3));
		assertEquals(">m23", bubbles(chat).get(18));

		ListView lv = list(chat);
		lv.setSelection(0);
		// Frames pass, so the pull view lays out its header and knows how far a pull must go.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View pull = chat.findViewById(R.id.listview);
		long now = SystemClock.uptimeMillis();
		float x = pull.getWidth() / 2f;
		for (float[] e : new float[][] { { MotionEvent.ACTION_DOWN, 60 }, { MotionEvent.ACTION_MOVE, 90 },
				{ MotionEvent.ACTION_MOVE, 150 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } })
			pull.dispatchTouchEvent(MotionEvent.obtain(now, now, (int) e[0], x, e[1], 0));
		// The pull view scrolls to its refreshing place frame by frame before it calls the listener.
		waitFor("older loaded", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return bubbles(chat).size() == 25;
		});
		List<String> all = bubbles(chat);
		assertEquals(Arrays.asList("<m0", ">m1", "<m2", ">m3", "<m4", ">m5"), all.subList(0, 6));
	}

	/** DAO queries: history by chat and time (newest first, limited), sessions by kind and newest first. */
	@Test
	public void daoQueries() throws Exception {
		int me = newUser("阿甲").getId(), p = newUser("阿乙").getId(), q = newUser("阿丙").getId();
		ChatHistoryDao h = new ChatHistoryDao(app());
		Object[][] rows = { { me, 1, "", me, p, 1000L }, { me, 1, "", p, me, 2000L }, { me, 1, "", me, p, 3000L },
				{ me, 1, "", q, me, 2500L }, { me, 2, "gx", p, -1, 1500L }, { me, 2, "gx", q, -1, 2600L },
				{ p, 1, "", p, me, 1200L } };
		for (Object[] r : rows)
			h.insertChatMessage(new ChatMessage(0, (Integer) r[0], (Integer) r[1], 1, 1, (String) r[2],
					(Integer) r[3], (Integer) r[4], "x", (Long) r[5]));
		assertEquals(Arrays.asList(2000L, 1000L), times(h.loadPrivateHistory(me, p, 3000L, 20)));
		assertEquals(Arrays.asList(3000L), times(h.loadPrivateHistory(me, p, 9999L, 1)));
		assertEquals(Arrays.asList(3000L), times(h.loadPrivateHistory(me, p, 9999L, 0)));
		assertEquals(Arrays.asList(2600L, 1500L), times(h.loadGroupHistory(me, "gx", 9999L, 20)));

		ChatListDao l = new ChatListDao(app());
		l.insertChat(new ChatSession(0, me, p, "阿乙", "", 1, 100L, 0));
		l.insertChat(new ChatSession(0, me, p, "乙的群", "gx", 2, 200L, 0));
		assertEquals("阿乙", l.findChat(me, p).getName());
		assertEquals("乙的群", l.findGroupChat(me, "gx").getName());
		assertNull(l.findChat(q, p));
		assertEquals(2, l.listChats(me).size());
		assertEquals("乙的群", ((ChatSession) l.listChats(me).get(0)).getName());
		assertFalse(l.hasUnread(me));
	}

	/** Error paths: a chat without its data closes, a group the IM lacks closes its info, the group list needs the IM. */
	@Test
	public void chatScreensRefuseMissingData() throws Exception {
		signIn(newUser("阿甲"));
		ChatActivity chat = open(ChatActivity.class, null);
		assertEquals("数据有误", toast());
		assertTrue(chat.isFinishing());
		ChatInfoActivity info = open(ChatInfoActivity.class, ChatInfoActivity.newIntent(app(), "g1", "无此群"));
		waitFor("closed", info::isFinishing);
		assertEquals("获取群信息失败", toast());
		signOut();
		open(ChatGroupListActivity.class, null);
		waitFor("failed", () -> "获取群组列表失败".equals(toast()));
	}

	static List<Long> times(List<?> messages) {
		List<Long> out = new ArrayList<Long>();
		for (Object m : messages)
			out.add(((ChatMessage) m).getCreateTime());
		return out;
	}
}
