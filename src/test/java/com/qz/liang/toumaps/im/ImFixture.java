package com.qz.liang.toumaps.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.TestSupport;
import com.qz.liang.toumaps.activity.HomePageFuncActivity;
import com.qz.liang.toumaps.activity.im.ChatActivity;
import com.qz.liang.toumaps.business.MenuItemId;
import com.qz.liang.toumaps.business.message.GroupMemberManager;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.entity.chat.ChatSession;
import com.qz.liang.toumaps.util.database.ChatListDao;
import com.qz.liang.toumaps.util.database.DbHelper;
import com.qz.liang.toumaps.util.im.ImHelper;
import com.qz.liang.toumaps.util.im.broadcast.IMAccountRecerver;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.im.ECGroupMember;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Chat-area helpers: IM sign-in, messages from other users, and what the chat screens show. */
class ImFixture {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String im(UserInfo u) {
		return ImHelper.buildSessionId(u.getId());
	}

	/** Saves the user as the logged-in account and signs the IM in, as the home menu does. */
	static UserInfo signIn(UserInfo u) {
		TestSupport.login(u);
		IMAccountRecerver.login(app(), im(u));
		idle();
		return u;
	}

	private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	/** Starts an activity with the intent (null: none) and keeps it for signOut. */
	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		opened.add(c);
		return c.get();
	}

	/**
	 * Closes the screens opened through open, once their requests are answered, and signs the IM out (the IM
	 * sign-in is kept for the whole JVM).
	 */
	static void signOut() {
		TestSupport.answered();
		for (ActivityController<?> c : opened)
			c.pause().stop().destroy();
		opened.clear();
		IMAccountRecerver.sendLogout(app());
		idle();
	}

	/** A message from another user, sent through the IM as the app's ImHelper.sendText does. */
	static void send(UserInfo from, String to, String text) {
		new ImHelper().sendText(im(from), to, text, null);
		idle();
	}

	/** Creates an IM group as the create-group screen does (GroupMemberManager); returns its id. */
	static String group(UserInfo owner, String name, UserInfo... members) {
		Integer[] ids = new Integer[members.length];
		for (int i = 0; i < members.length; i++)
			ids[i] = members[i].getId();
		String[] made = { null };
		GroupMemberManager m = new GroupMemberManager();
		m.setListener((ok, g) -> made[0] = g.getGroupId());
		m.createGroupWithMembers(app(), owner, name, ids);
		TestSupport.waitFor("IM group made", () -> made[0] != null);
		return made[0];
	}

	/** Saves a plan from tomorrow to the day after on the server (as its plan screens do); returns its id. */
	static int plan(UserInfo owner, String title, UserInfo... members) throws Exception {
		long day = 86400000L, now = System.currentTimeMillis();
		List<String> kv = new ArrayList<String>(Arrays.asList("key", owner.getKey(), "id", "-1", "title", title,
				"startTime", String.valueOf(now + day), "endTime", String.valueOf(now + 2 * day), "remark", "", "items", "[]"));
		for (UserInfo m : members)
			kv.addAll(Arrays.asList("members", String.valueOf(m.getId())));
		return ((JSONObject) TestSupport.post("plan/savePlan", kv.toArray(new String[0]))).getInt("id");
	}

	/** The plan's chat group id as the server keeps it. */
	static String chatGroupOf(UserInfo u, int plan) {
		try {
			return ((JSONObject) TestSupport.post("plan/getPlanDetail", "key", u.getKey(), "planId", String.valueOf(plan)))
					.getString("chatGroupId");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The accounts in an IM group (null when the IM does not hold it). */
	static List<String> members(String groupId) {
		List<List<String>> out = new ArrayList<List<String>>();
		ECDevice.getECGroupManager().queryGroupMembers(groupId, new ECGroupManager.OnQueryGroupMembersListener() {
			public void onComplete(ECError error) {
			}

			public void onQueryGroupMembersComplete(ECError error, List<ECGroupMember> list) {
				List<String> m = null;
				if (list != null) {
					m = new ArrayList<String>();
					for (ECGroupMember g : list)
						m.add(g.getVoipAccount());
				}
				out.add(m);
			}
		});
		TestSupport.waitFor("IM group members", () -> !out.isEmpty());
		return out.get(0);
	}

	static int count(String sql, Object... args) {
		String[] a = new String[args.length];
		for (int i = 0; i < args.length; i++)
			a[i] = String.valueOf(args[i]);
		Cursor c = DbHelper.getInstance(app()).getReadableDatabase().rawQuery(sql, a);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** Unread count of the one-to-one conversation, -1 when there is none. */
	static int unread(UserInfo owner, UserInfo peer) {
		ChatSession s = new ChatListDao(app()).findChat(owner.getId(), peer.getId());
		return s == null ? -1 : s.getNotReadCount();
	}

	static int unread(UserInfo owner, String groupId) {
		ChatSession s = new ChatListDao(app()).findGroupChat(owner.getId(), groupId);
		return s == null ? -1 : s.getNotReadCount();
	}

	static boolean notified() {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(101) != null;
	}

	/** How many received messages the app has announced to its screens (IMMsgRecerver broadcasts). */
	static int delivered() {
		int n = 0;
		for (Intent i : shadowOf(app()).getBroadcastIntents())
			if ("com.qz.liang.toumaps.util.im.broadcast.IMMsgRecerver".equals(i.getAction()))
				n++;
		return n;
	}

	static ChatActivity chat(String session, String name) {
		return open(ChatActivity.class, ChatActivity.newIntent(app(), session, name));
	}

	static ListView list(ChatActivity chat) {
		return ((PullToRefreshListView) chat.findViewById(R.id.listview)).getRefreshableView();
	}

	/** The chat's bubbles: ">" + text for own ones (right), "<" + text for received ones (left). */
	static List<String> bubbles(ChatActivity chat) {
		idle();
		ListView lv = list(chat);
		ListAdapter adapter = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, lv);
			boolean mine = row.findViewById(R.id.my_send_con).getVisibility() == View.VISIBLE;
			out.add((mine ? ">" : "<") + ((TextView) row.findViewById(mine ? R.id.tv_send_msg : R.id.tv_recv_msg)).getText());
		}
		return out;
	}

	/** The home page on its messages tab. */
	static HomePageFuncActivity messagesTab() {
		return open(HomePageFuncActivity.class, HomePageFuncActivity.createIntent(app(), MenuItemId.MSG));
	}

	static ListView conversations(HomePageFuncActivity home) {
		return (ListView) home.getSupportFragmentManager().findFragmentByTag("tab_msg").getView()
				.findViewById(R.id.listview);
	}

	/** The texts of the row's visible TextViews, joined by "|". */
	static List<String> rows(AdapterView<?> av) {
		idle();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < av.getAdapter().getCount(); i++)
			out.add(texts(av.getAdapter().getView(i, null, av)));
		return out;
	}

	/** The position of the row showing this text (among its texts), -1 when none. */
	static int row(AdapterView<?> av, String text) {
		List<String> rows = rows(av);
		for (int i = 0; i < rows.size(); i++)
			if (Arrays.asList(rows.get(i).split("\\|")).contains(text))
				return i;
		return -1;
	}

	static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String t = texts(((ViewGroup) v).getChildAt(i));
				if (!t.isEmpty())
					sb.append(sb.length() > 0 ? "|" : "").append(t);
			}
		return sb.toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(AdapterView<?> av, int pos) {
		av.performItemClick(av.getAdapter().getView(pos, null, av), pos, pos);
		idle();
	}

	static void longPress(AdapterView<?> av, int pos) {
		av.getOnItemLongClickListener().onItemLongClick(av, av.getAdapter().getView(pos, null, av), pos, pos);
		idle();
	}

	static String toast() {
		return TestSupport.toast();
	}

	/** Starts the activity the caller started (it must be of the given class). */
	static <T extends Activity> T next(Activity caller, Class<T> cls) {
		Intent intent = shadowOf(caller).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return open(cls, intent);
	}

	/** Hands the finished callee's result back to the caller's last request. */
	static void back(Activity caller, Intent request, Activity callee) {
		assertEquals(true, callee.isFinishing());
		shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		idle();
	}

	/** Clicks the row with this text in the latest dialog's menu. */
	static void menu(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		TestSupport.clickText(d.getWindow().getDecorView(), text);
		idle();
	}

	/** Confirms the latest ComDialog. */
	static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.con_pos).performClick();
		idle();
	}
}
