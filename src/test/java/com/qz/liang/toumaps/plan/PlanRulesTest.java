/*
 * Tests the checks and failure paths behind the plan screens. That covers base info validation,
 * how the server's reply flags become error toasts, and what the author, an invitee, a joined
 * member or an outsider may do, before and after a plan has ended. It also covers day counting, a
 * cancelled friend picker, unreadable screen input, the teammate row's width rule and a plan that
 * fails to load. One test points the app at `answering`, a local server with a fixed reply,
 * through the `toumaps.server` system property.
 */
package com.qz.liang.toumaps.plan;

import static com.qz.liang.toumaps.TestSupport.login;
import static com.qz.liang.toumaps.TestSupport.newUser;
import static com.qz.liang.toumaps.TestSupport.post;
import static com.qz.liang.toumaps.TestSupport.waitFor;
import static com.qz.liang.toumaps.plan.PlanFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.TestSupport;
import com.qz.liang.toumaps.activity.plan.EditPlanActivity;
import com.qz.liang.toumaps.activity.plan.PlanBaseInfoActivity;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.widget.plan.TeammateLayout;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The rules and error paths the plan screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlanRulesTest {

	@Before
	public void setUp() throws Exception {
		// Each test needs the server running before it creates users or plans.
		TestSupport.startServer();
	}

	@Test
	public void newPlanChecksItsDatesAndTitleBeforeSaving() throws Exception {
		UserInfo a = login(newUser("阿甲"));
		PlanBaseInfoActivity pbi = Robolectric.buildActivity(PlanBaseInfoActivity.class).setup().get();
		pbi.findViewById(R.id.btn_submit).performClick();
		// A fresh screen is submitted with its initial dates and is refused with the
		// start-after-end message. So is an end at day -1.
		assertEquals("出发时间不能晚于返程时间", toast());
		setDate(pbi, R.id.end_date_con, at(-1, 0));
		pbi.findViewById(R.id.btn_submit).performClick();
		assertEquals("出发时间不能晚于返程时间", toast());
		setDate(pbi, R.id.end_date_con, at(22, 0));
		pbi.findViewById(R.id.btn_submit).performClick();
		// An end at day 22 is refused as longer than twenty days, while day 20 passes the date
		// checks and fails only on the title.
		assertEquals("不能多于二十天的行程", toast());
		setDate(pbi, R.id.end_date_con, at(20, 0));
		pbi.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入标题", toast());
		((EditText) pbi.findViewById(R.id.et_title)).setText("  ");
		pbi.findViewById(R.id.btn_submit).performClick();
		// A title of only spaces is refused like an empty one. Nothing reaches the server while
		// any check fails.
		assertEquals("请输入标题", toast());
		assertFalse(pbi.isFinishing());
		assertEquals(0, list(a, true).length());

		((EditText) pbi.findViewById(R.id.et_title)).setText("长假");
		pbi.findViewById(R.id.btn_submit).performClick();
		waitFor("saved", pbi::isFinishing);
		assertEquals("长假", list(a, true).getJSONObject(0).getString("title"));
	}

	@Test
	public void saveAndJoinFailuresShowTheMessageTheFlagsSay() throws Exception {
		UserInfo a = newUser("阿甲"), b = newUser("阿乙");
		int id = plan(a, "广州", new JSONArray(), b);
		login(a);
		PlanBaseInfoActivity pbi = Robolectric.buildActivity(PlanBaseInfoActivity.class).setup().get();
		setDate(pbi, R.id.start_date_con, at(2, 0));
		setDate(pbi, R.id.end_date_con, at(4, 0));
		((EditText) pbi.findViewById(R.id.et_title)).setText("重叠");
		pbi.findViewById(R.id.btn_submit).performClick();
		// The fixture plan already covers days 1 to 3, so a new plan from day 2 to day 4 overlaps
		// it and the server refuses it.
		waitFor("reply", () -> "创建失败,您该时间段已有创建计划".equals(toast()));
		assertFalse(pbi.isFinishing());

		EditPlanActivity e = open(id);
		// The reply has state 10001 with date false and hasPlan true. The editor shows the
		// time-error message, so the date flag decides the message here over hasPlan.
		HttpServer canned = answering("{\"state\":\"10001\",\"msg\":\"\",\"body\":{\"date\":false,\"hasPlan\":true}}");
		try {
			System.setProperty("toumaps.server", "http://127.0.0.1:" + canned.getAddress().getPort());
			e.findViewById(R.id.btn_submit).performClick();
			waitFor("reply", () -> "时间有误".equals(toast()));
		} finally {
			// The later steps post to the test server again, so the canned server is stopped and
			// the test server is started even if this step fails.
			canned.stop(0);
			TestSupport.startServer();
		}
		post("plan/deletePlan", "key", a.getKey(), "id", String.valueOf(id));
		// The plan was deleted on the server, so the save fails with the plain save-failed message
		// and the editor stays open.
		e.findViewById(R.id.btn_submit).performClick();
		waitFor("reply", () -> "保存失败".equals(toast()));
		assertFalse(e.isFinishing());

		id = plan(a, "杭州", new JSONArray(), b);
		// The invitee's own plan from day 3 to day 4 overlaps the invited plan, so the join is
		// refused with the overlap message.
		save(b, -1, "自己的", at(3, 8), at(4, 8), new JSONArray());
		login(b);
		e = open(id);
		e.findViewById(R.id.btn_submit).performClick();
		waitFor("reply", () -> "加入失败,您在该时间段已创建了行程".equals(toast()));
		// Saving with no members drops the invitee. The join then fails with the plain message,
		// and the invitee has no received plans left.
		save(a, id, "杭州", at(1, 8), at(3, 18), new JSONArray());
		e.findViewById(R.id.btn_submit).performClick();
		waitFor("reply", () -> "加入失败".equals(toast()));
		assertFalse(e.isFinishing());
		assertEquals(0, list(b, false).length());
	}

	@Test
	public void joinStateAndEndDecideWhatTheViewerMayDo() throws Exception {
		UserInfo a = newUser("阿甲"), b = newUser("阿乙"), c = newUser("阿丙"), d = newUser("阿丁");
		int id = plan(a, "广州", new JSONArray(), b, c);
		// This member joins through the server, so the author sees two joined members: the author
		// and this one.
		post("plan/joinPlan", "key", c.getKey(), "id", String.valueOf(id));
		// This plan ended two days before day 0's midnight, so it is in the past.
		int ended = save(a, -1, "去年", at(-5, 8), at(-3, 18), new JSONArray(), b).getInt("id");

		login(a);
		EditPlanActivity e = open(id);
		assertEquals("保存行程", text(e, R.id.btn_submit));
		assertTrue(e.findViewById(R.id.et_remark).isEnabled());
		assertEquals(View.VISIBLE, e.findViewById(R.id.iv_add_member).getVisibility());
		assertEquals(View.VISIBLE, day(e, 1).findViewById(R.id.add_item).getVisibility());
		assertEquals("已加入:2人", text(e, R.id.tv_agree_count));
		// Strip order is author, invitee, joined member; only the invitee shows the thinking icon.
		assertEquals(Arrays.asList(R.drawable.ic_agree, R.drawable.ic_thinking, R.drawable.ic_agree), stateIcons(e));
		e = open(ended);
		assertEquals(View.GONE, e.findViewById(R.id.btn_submit).getVisibility());
		assertEquals(View.GONE, day(e, 1).findViewById(R.id.add_item).getVisibility());
		assertFalse(e.findViewById(R.id.et_remark).isEnabled());
		e.findViewById(R.id.base_info_con).performClick();
		// On an ended plan, clicking the base info starts no activity.
		assertNull(shadowOf(e).getNextStartedActivity());

		login(b);
		e = open(id);
		assertEquals("查看行程", text(e, R.id.tvTitle));
		assertEquals("加入行程", text(e, R.id.btn_submit));
		assertFalse(e.findViewById(R.id.et_remark).isEnabled());
		assertEquals(View.GONE, e.findViewById(R.id.iv_add_member).getVisibility());
		assertEquals(View.GONE, day(e, 1).findViewById(R.id.add_item).getVisibility());
		// A joined member and a user outside the plan both see no submit button.
		for (UserInfo u : new UserInfo[] { c, d }) {
			login(u);
			assertEquals(View.GONE, open(id).findViewById(R.id.btn_submit).getVisibility());
		}
	}

	private static List<Integer> stateIcons(EditPlanActivity e) {
		ViewGroup strip = (ViewGroup) e.findViewById(R.id.teamate_listview);
		Integer[] ids = new Integer[strip.getChildCount()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = shadowOf(((ImageView) strip.getChildAt(i).findViewById(R.id.state)).getDrawable()).getCreatedFromResId();
		return Arrays.asList(ids);
	}

	@Test
	public void aPlanHasOneDayPerCalendarDay() throws Exception {
		UserInfo a = login(newUser("阿甲"));
		// Two times on the same day count as one day, labelled Day1.
		EditPlanActivity e = open(save(a, -1, "一日", at(1, 8), at(1, 18), new JSONArray()).getInt("id"));
		assertEquals("1", text(e, R.id.tv_days));
		assertEquals(1, ((ViewGroup) e.findViewById(R.id.items_con)).getChildCount());
		assertEquals("Day1", ((TextView) day(e, 1).findViewById(R.id.btn_day_index)).getText().toString());
		// Evening to the next morning is under a day long but touches two calendar days, so it
		// counts as 2.
		e = open(save(a, -1, "过夜", at(2, 18), at(3, 8), new JSONArray()).getInt("id"));
		assertEquals("2", text(e, R.id.tv_days));
		assertEquals(2, ((ViewGroup) e.findViewById(R.id.items_con)).getChildCount());
	}

	@Test
	public void closingTheFriendPickerWithoutAResultAddsNoOne() throws Exception {
		UserInfo a = newUser("阿甲"), b = newUser("阿乙");
		int id = plan(a, "广州", new JSONArray(), b);
		login(a);
		EditPlanActivity e = open(id);
		e.findViewById(R.id.iv_add_member).performClick();
		// Cancelling the picker adds no one. In the base info grid, cell 0 is the only cell, the
		// add cell, and cancelling leaves it alone.
		TestSupport.cancelled(e);
		assertEquals("阿甲|阿乙|", texts(e.findViewById(R.id.teamate_listview)));
		PlanBaseInfoActivity pbi = Robolectric.buildActivity(PlanBaseInfoActivity.class).setup().get();
		GridView grid = (GridView) pbi.findViewById(R.id.teamate_gridview);
		click(grid, 0);
		TestSupport.cancelled(pbi);
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void baseInfoThatCannotBeReadClosesTheScreen() throws Exception {
		login(newUser("阿甲"));
		// An info extra of "{}" cannot be read, so the screen closes with the info-error toast.
		Intent i = new Intent(app(), PlanBaseInfoActivity.class).putExtra("info", "{}");
		ActivityController<PlanBaseInfoActivity> c = Robolectric.buildActivity(PlanBaseInfoActivity.class, i).setup();
		assertTrue(c.get().isFinishing());
		assertEquals("信息有误", toast());
		c.destroy();
	}

	@Test
	public void theTeammateRowKeepsEverySlotThatFits() {
		TeammateLayout row = new TeammateLayout(app());
		int slot = app().getResources().getDimensionPixelSize(R.dimen.edit_plan_teammate_item_con_w)
				+ 2 * app().getResources().getDimensionPixelSize(R.dimen.edit_plan_teammate_item_m);
		// With the 70 px slot the row is measured at 7 × 70 + 35 = 525 px exactly, and it holds 7
		// children: the half slot left over adds none.
		row.measure(MeasureSpec.makeMeasureSpec(7 * slot + slot / 2, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
		assertEquals(7, row.getChildCount());
	}

	@Test
	public void aPlanThatCannotBeLoadedClosesTheEditor() throws Exception {
		UserInfo a = login(newUser("阿甲"));
		int id = plan(a, "广州", new JSONArray());
		post("plan/deletePlan", "key", a.getKey(), "id", String.valueOf(id));
		// The plan was deleted before opening, so loading fails and the editor closes with a
		// toast.
		EditPlanActivity e = open(id);
		assertTrue(e.isFinishing());
		assertEquals("获取数据失败", toast());
	}

	/** A server that gives every request this reply (one the server replacement never gives). */
	private static HttpServer answering(String reply) throws Exception {
		// Port 0 lets the system choose a free port, which callers read back from the server's
		// address.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", ex -> {
			// The length header is the UTF-8 byte count, not the character count. Each exchange is
			// closed after its one write.
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		s.start();
		return s;
	}
}
