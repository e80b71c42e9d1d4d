/*
 * Delivers plan pushes of types 4 to 10 through `TestSupport.push` and checks what each one
 * changes. That covers the notification, the received list on the home tab, an open plan editor,
 * and the travel service's rejoin reminder. Each test sets its screens up before pushing and
 * changes server state first when the push tells the app to reload. Most checks run straight after
 * `push` without waiting, so the app handles those pushes at delivery. Reloads from the server,
 * and the rejoin reminder, are polled for.
 */
package com.qz.liang.toumaps.plan;

import static com.qz.liang.toumaps.TestSupport.login;
import static com.qz.liang.toumaps.TestSupport.newUser;
import static com.qz.liang.toumaps.TestSupport.post;
import static com.qz.liang.toumaps.TestSupport.waitFor;
import static com.qz.liang.toumaps.plan.PlanFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.TestSupport;
import com.qz.liang.toumaps.activity.plan.EditPlanActivity;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.entity.travel.RejoinInfo;
import com.qz.liang.toumaps.service.travel.TravelService;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** Plan pushes (types 4 to 10) sent as the push service's broadcast to the app's manifest receiver. */
@RunWith(RobolectricTestRunner.class)
public class PlanPushTest {

	@Before
	public void setUp() throws Exception {
		// Each test needs the server running before it creates users or plans.
		TestSupport.startServer();
	}

	/** Sends a push message to the app as the push service does. */
	private static void push(UserInfo to, int type, Object... msg) throws Exception {
		// `msg` holds key and value pairs in turn, and keys must be Strings. For example "planId",
		// 7, "title", "广州" builds {"planId":7,"title":"广州"}. An odd count throws on the last key.
		JSONObject body = new JSONObject();
		for (int i = 0; i < msg.length; i += 2)
			body.put((String) msg[i], msg[i + 1]);
		TestSupport.push(to, type, body);
	}

	private static ListView receivedList(UserInfo u) {
		// Logs in, builds the home screen and switches its plans tab to received plans. The
		// returned list stays live, so later pushes can be seen reloading it.
		login(u);
		View tab = planTab(home());
		tab.findViewById(R.id.btn_recv_list).performClick();
		return (ListView) tab.findViewById(R.id.listview);
	}

	@Test
	public void inviteNotifiesReloadsTheListAndOpensThePlan() throws Exception {
		UserInfo a = newUser("阿甲"), b = newUser("阿乙");
		// The received list is open before the plan exists, so the row seen later can only come
		// from the reload the push starts.
		ListView lv = receivedList(b);
		int id = plan(a, "广州", new JSONArray(), b);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		push(a, 4, "planId", id, "authorId", a.getId(), "authorName", "阿甲", "title", "广州");
		// The first push goes to the plan's author, not the logged-in invitee, and must post no
		// notification.
		assertNull(shadowOf(nm).getNotification(4));

		push(b, 4, "planId", id, "authorId", a.getId(), "authorName", "阿甲", "title", "广州");
		Notification n = shadowOf(nm).getNotification(4);
		// The notification uses a custom content view; inflating it shows the inviter and the plan
		// title.
		assertEquals("阿甲 邀请您加入行程|行程名称: 广州|", texts(n.contentView.apply(app(), null)));
		waitFor("list reloaded", () -> rows(lv).size() == 1 && rows(lv).get(0).contains("阿甲 广州"));
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		// The notification's tap intent opens the editor on this plan. Showing the plan cancels
		// the notification.
		EditPlanActivity e = Robolectric.buildActivity(EditPlanActivity.class, tap).setup().get();
		waitFor("plan shown", () -> "阿甲 广州".equals(text(e, R.id.tv_title)));
		assertNull(shadowOf(nm).getNotification(4));
	}

	@Test
	public void agreeAndExitPushesUpdateTheOpenEditor() throws Exception {
		UserInfo a = newUser("阿甲"), b = newUser("阿乙"), c = newUser("阿丙");
		int id = plan(a, "广州", new JSONArray(), b, c);
		login(a);
		EditPlanActivity e = open(id);
		push(a, 5, "planId", id, "authorId", a.getId(), "userId", b.getId(), "userNickName", "阿乙", "userHeadImg", "",
				"title", "广州");
		// An agree push from an existing member leaves three members and raises the joined count
		// from 1 to 2.
		assertEquals("同游兔友:3人", text(e, R.id.tv_member_count));
		assertEquals("已加入:2人", text(e, R.id.tv_agree_count));
		// An agree push from a user who is not a member yet adds them to the strip and to both
		// counts.
		push(a, 5, "planId", id, "authorId", a.getId(), "userId", 9999, "userNickName", "阿丁", "userHeadImg", "",
				"title", "广州");
		assertEquals("同游兔友:4人", text(e, R.id.tv_member_count));
		assertEquals("已加入:3人", text(e, R.id.tv_agree_count));
		assertEquals("阿甲|阿乙|阿丙|阿丁|", texts(e.findViewById(R.id.teamate_listview)));

		// An exit push for another plan id leaves the open editor unchanged.
		push(a, 6, "planId", id + 1000, "authorId", a.getId(), "userId", c.getId(), "userNickName", "阿丙", "title", "x");
		assertEquals("同游兔友:4人", text(e, R.id.tv_member_count));
		// The matching exit push removes that member from the strip and from the member count.
		push(a, 6, "planId", id, "authorId", a.getId(), "userId", c.getId(), "userNickName", "阿丙", "title", "广州");
		assertEquals("同游兔友:3人", text(e, R.id.tv_member_count));
		assertEquals("阿甲|阿乙|阿丁|", texts(e.findViewById(R.id.teamate_listview)));
	}

	@Test
	public void modifyPushReloadsTheListAndTheOpenEditor() throws Exception {
		UserInfo a = newUser("阿甲"), b = newUser("阿乙");
		int id = plan(a, "广州", new JSONArray(), b);
		ListView lv = receivedList(b);
		waitFor("list", () -> rows(lv).size() == 1);
		EditPlanActivity e = open(id);
		// The plan is changed on the server first, because the type 8 push only tells the app to
		// reload.
		save(a, id, "广州改", at(1, 8), at(2, 18), new JSONArray(), b);
		push(b, 8, "planId", id, "authorId", a.getId(), "title", "广州改");
		// The new end on day 2 makes the reloaded editor show 2 days.
		waitFor("editor reloaded", () -> "阿甲 广州改".equals(text(e, R.id.tv_title)) && "2".equals(text(e, R.id.tv_days)));
		waitFor("list reloaded", () -> rows(lv).size() == 1 && rows(lv).get(0).contains("阿甲 广州改"));
	}

	@Test
	public void deleteAndRemovalPushesCloseThePlan() throws Exception {
		UserInfo a = newUser("阿甲"), b = newUser("阿乙");
		int gone = plan(a, "广州", new JSONArray(), b);
		// A second received plan is kept so the list still has a row after the first is deleted.
		int left = save(a, -1, "杭州", at(5, 8), at(6, 18), new JSONArray(), b).getInt("id");
		ListView lv = receivedList(b);
		waitFor("list", () -> rows(lv).size() == 2);
		EditPlanActivity e = open(gone);
		post("plan/deletePlan", "key", a.getKey(), "id", String.valueOf(gone));
		// The toast count is taken just before the push, to prove the delete push shows exactly
		// one toast.
		int toasts = ShadowToast.shownToastCount();
		push(b, 7, "planId", gone, "authorId", a.getId(), "title", "广州");
		// The type 7 push closes the editor and drops the row at once, without a wait.
		assertTrue(e.isFinishing());
		assertEquals("行程已被删除", toast());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(1, rows(lv).size());
		assertTrue(rows(lv).get(0).contains("杭州"));

		EditPlanActivity e2 = open(left);
		// Saving with no members removes the invitee from this plan. Push 9 then closes the
		// invitee's editor and empties the list.
		save(a, left, "杭州", at(5, 8), at(6, 18), new JSONArray());
		push(b, 9, "planId", left);
		assertTrue(e2.isFinishing());
		assertEquals(0, rows(lv).size());
	}

	@Test
	public void rejoinPushRefreshesTheRejoinReminder() throws Exception {
		UserInfo a = login(newUser("阿甲"));
		long now = System.currentTimeMillis();
		// The plan runs from an hour ago to five hours ahead, so it covers the current time.
		int id = save(a, -1, "今天", now - 3600000, now + 5 * 3600000, new JSONArray()).getInt("id");
		post("travel/setRejoinPos", "key", a.getKey(), "planId", String.valueOf(id), "lat", "23.1", "lng", "113.3",
				"time", String.valueOf(now + 600000 - at(0, 0)));
		// Only created, not started, so the pushes reach a live TravelService instance that can be
		// inspected.
		ServiceController<TravelService> sc = Robolectric.buildService(TravelService.class).create();
		push(a, 10, "planId", id);
		await("reminder set", () -> reminder(sc.get()) != null && reminder(sc.get()).getTime() == now + 600000);
		post("travel/delRejoinPos", "key", a.getKey(), "planId", String.valueOf(id));
		// With the rejoin point gone on the server, the same type 10 push clears the reminder.
		push(a, 10, "planId", id);
		await("reminder cleared", () -> reminder(sc.get()) == null);
		sc.destroy();
	}

	/** The rejoin point the travel service reminds of (it shows it only through later alarms). */
	private static RejoinInfo reminder(TravelService s) throws Exception {
		// The service keeps its reminder in a private field, read here by reflection.
		Field f = TravelService.class.getDeclaredField("currentPlan");
		f.setAccessible(true);
		return (RejoinInfo) f.get(s);
	}
}
