/*
 * Drives plan tasks end to end through the app's own activities under Robolectric. Each test first
 * puts users, friendships and plans on the server with the fixture helpers, then logs in and
 * builds screens, so the first load already sees that data. Screens are reached by clicking, and
 * the activity each click starts is taken with `started`. Results are checked twice: on screen, as
 * the `|`-joined texts of rows and containers, and on the server, through the `list` and `detail`
 * reads.
 */
package com.qz.liang.toumaps.plan;

import static com.qz.liang.toumaps.TestSupport.login;
import static com.qz.liang.toumaps.TestSupport.newUser;
import static com.qz.liang.toumaps.TestSupport.waitFor;
import static com.qz.liang.toumaps.plan.PlanFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.TestSupport;
import com.qz.liang.toumaps.activity.HomePageFuncActivity;
import com.qz.liang.toumaps.activity.plan.EditPlanActivity;
import com.qz.liang.toumaps.activity.plan.EditPlanItemActivity;
import com.qz.liang.toumaps.activity.plan.PlanBaseInfoActivity;
import com.qz.liang.toumaps.activity.plan.PlanListActivity;
import com.qz.liang.toumaps.business.message.GroupCreator;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.util.im.ImHelper;
import com.qz.liang.toumaps.widget.plan.ScheduleListView;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** One test per plan task a user does, through the app's own screens against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class PlanJobsTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, because each test creates its users and plans against the server
		// and needs it up first.
		TestSupport.startServer();
	}

	@Test
	public void plansTabShowsCreatedAndReceivedPlans() throws Exception {
		UserInfo a = newUser("阿甲"), b = newUser("阿乙");
		// Each user authors one plan and invites the other, so the first user has exactly one
		// created plan and one received plan.
		plan(a, "海边", new JSONArray(), b);
		plan(b, "爬山", new JSONArray(), a);
		login(a);
		View tab = planTab(home());
		ListView lv = (ListView) tab.findViewById(R.id.listview);
		waitFor("created list", () -> lv.getAdapter().getCount() == 1);
		// The leading 3 is the day count: the fixture plan runs from day 1 at 8:00 to day 3 at
		// 18:00, which touches three calendar days. Two members are the author and the invitee.
		// One has joined, the author. The remark comes from the fixture plan.
		assertEquals("3|阿甲 海边|出发时间:" + date(at(1, 8)) + "|返程时间:" + date(at(3, 18)) + "|同游兔友:2人|已加入:1人|备注:带伞|",
				rows(lv).get(0));

		// The tab and the list view are reused; switching tabs only swaps what the same list
		// shows.
		tab.findViewById(R.id.btn_recv_list).performClick();
		waitFor("received list", () -> lv.getAdapter().getCount() == 1);
		// A received row ends with the viewer's own join state, the considering state, because the
		// invitee has not joined yet.
		assertTrue(rows(lv).get(0), rows(lv).get(0).matches("3\\|阿乙 爬山\\|.*备注:带伞\\|考虑中\\|"));

		// Id -1 saves a new plan straight to the server after the created list has loaded.
		// Returning to that tab must still show one row, which proves the tab is shown from its
		// cache and not reloaded.
		save(a, -1, "后来的", at(5, 8), at(6, 18), new JSONArray());
		tab.findViewById(R.id.btn_create_list).performClick();
		assertEquals(1, rows(lv).size());
		assertTrue(rows(lv).get(0).contains("海边"));

		// the plan list screen's tabs: a loaded tab is shown again from its cache, under its own tab
		PlanListActivity screen = Robolectric.buildActivity(PlanListActivity.class).setup().get();
		// A fresh PlanListActivity has no cache yet, so it loads both created plans from the
		// server.
		ListView list = (ListView) screen.findViewById(R.id.listview);
		waitFor("created list on the screen", () -> rows(list).size() == 2);
		screen.findViewById(R.id.btn_recv_list).performClick();
		waitFor("received list on the screen", () -> rows(list).size() == 1 && rows(list).get(0).contains("爬山"));
		screen.findViewById(R.id.btn_create_list).performClick();
		assertEquals(2, rows(list).size());
	}

	@Test
	public void createPlanWithTeammatesMakesItsChatGroup() throws Exception {
		UserInfo a = newUser("阿甲"), b = newUser("阿乙"), c = newUser("阿丙");
		TestSupport.makeFriends(a, b);
		TestSupport.makeFriends(a, c);
		login(a);
		HomePageFuncActivity home = home();
		ListView lv = planList(home);
		// The add button on the plans tab opens the base info screen for a new plan.
		planTab(home).findViewById(R.id.v_add_plan).performClick();
		PlanBaseInfoActivity pbi = started(home, PlanBaseInfoActivity.class);
		// Date and time are set separately; the date picked here is a midnight and the time
		// replaces its hour and minute. The saved start is then day 2 at 8:00, checked to within
		// 1000 ms below.
		setDate(pbi, R.id.start_date_con, at(2, 0));
		setTime(pbi, R.id.start_time_con, 8, 0);
		setDate(pbi, R.id.end_date_con, at(3, 0));
		setTime(pbi, R.id.end_time_con, 18, 30);
		((EditText) pbi.findViewById(R.id.et_title)).setText("海岛");
		GridView grid = (GridView) pbi.findViewById(R.id.teamate_gridview);
		// The last grid cell is the add cell; clicking it opens the friend picker.
		click(grid, grid.getAdapter().getCount() - 1);
		pickFriends(pbi, "阿乙", "阿丙");
		// Three cells are the two picked friends plus the add cell.
		assertEquals(3, grid.getAdapter().getCount());
		// The picker gives no fixed order, so the friend to remove is looked up by text in cell 0,
		// falling back to cell 1.
		int pos = texts(grid.getAdapter().getView(0, null, grid)).contains("阿丙") ? 0 : 1;
		longPress(grid, pos);
		menu("删除");
		confirm();
		// Two cells remain after the removal: the one friend left plus the add cell.
		assertEquals(2, grid.getAdapter().getCount());

		pbi.findViewById(R.id.btn_submit).performClick();
		waitFor("saved", pbi::isFinishing);
		assertEquals("保存成功", toast());
		JSONObject p = list(a, true).getJSONObject(0);
		assertEquals("海岛", p.getString("title"));
		assertEquals(at(2, 8), p.getLong("startTime"), 1000);
		// An end of 18:30 is day 3 at 18:00 plus 30 minutes, that is 1,800,000 ms.
		assertEquals(at(3, 18) + 1800000, p.getLong("endTime"), 1000);
		// The friend who stayed in the grid receives the same plan id. The removed friend receives
		// nothing.
		assertEquals(p.getInt("id"), list(b, false).getJSONObject(0).getInt("id"));
		assertEquals(0, list(c, false).length());
		waitFor("list reloaded", () -> rows(lv).size() == 1 && rows(lv).get(0).contains("阿甲 海岛"));
		int id = p.getInt("id");
		// The chat group id is filled in after the save returns, so it is polled for.
		await("chat group kept", () -> !detail(a, id).getString("chatGroupId").isEmpty());
		// Only the author's session is in the group at first; invitees enter it when they join.
		assertEquals(Arrays.asList(ImHelper.buildSessionId(a.getId())), groupMembers(detail(a, id).getString("chatGroupId")));
	}

	@Test
	public void openPlanFromListShowsWhatTheServerHolds() throws Exception {
		UserInfo a = newUser("阿甲"), b = newUser("阿乙");
		// The day rows asserted below show how `item` arguments map to what is rendered: the first
		// picks the day, the third the kind (0 sight, 6 meal, 7 lodging) and the last the hour
		// shown.
		JSONArray items = new JSONArray().put(item(1, 1, 0, "白云山", 9)).put(item(1, 2, 6, "早茶", 14))
				.put(item(3, 1, 7, "酒店", 20));
		plan(a, "广州", items, b);
		login(a);
		HomePageFuncActivity home = home();
		ListView lv = planList(home);
		waitFor("list", () -> lv.getAdapter().getCount() == 1);
		click(lv, 0);
		EditPlanActivity e = started(home, EditPlanActivity.class);
		// A filled day count marks the plan as loaded from the server.
		waitFor("plan shown", () -> text(e, R.id.tv_days).length() > 0);
		// For the plan's author the editor title and the submit button are the edit and save
		// variants.
		assertEquals("编辑行程", text(e, R.id.tvTitle));
		assertEquals("3|阿甲 广州|出发时间: " + date(at(1, 8)) + "|返程时间: " + date(at(3, 18)) + "|同游兔友:2人|已加入:1人|",
				texts(e.findViewById(R.id.base_info_con)));
		assertEquals("带伞", text(e, R.id.et_remark));
		assertEquals("阿甲|阿乙|", texts(e.findViewById(R.id.teamate_listview)));
		// One day container per calendar day, three here, including day 2, which has no items.
		assertEquals(3, ((ViewGroup) e.findViewById(R.id.items_con)).getChildCount());
		assertEquals(Arrays.asList("景区:白云山|时间: 上午 09:00|", "就餐:早茶|时间: 下午 14:00|"), dayRows(e, 1));
		assertEquals(0, dayRows(e, 2).size());
		assertEquals(Arrays.asList("住宿:酒店|时间: 下午 20:00|"), dayRows(e, 3));
		assertEquals("保存行程", text(e, R.id.btn_submit));
	}

	@Test
	public void editBaseInfoAndTheDaysFollow() throws Exception {
		UserInfo a = newUser("阿甲");
		int id = plan(a, "广州", new JSONArray().put(item(1, 1, 0, "白云山", 9)).put(item(3, 1, 7, "酒店", 20)));
		login(a);
		EditPlanActivity e = open(id);
		e.findViewById(R.id.base_info_con).performClick();
		IntentForResult[] req = new IntentForResult[1];
		// `req` receives the request the editor started with, so that `back` can hand the base
		// info result to the editor under the right request code.
		PlanBaseInfoActivity pbi = started(e, PlanBaseInfoActivity.class, req);
		assertEquals("广州", text(pbi, R.id.et_title));
		((EditText) pbi.findViewById(R.id.et_title)).setText("广州两日");
		// Moving the end to day 2 keeps its 18:00 time, as the saved end below shows, and shortens
		// the plan to two days.
		setDate(pbi, R.id.end_date_con, at(2, 0));
		pbi.findViewById(R.id.btn_submit).performClick();
		back(e, req[0], pbi);
		assertTrue(texts(e.findViewById(R.id.base_info_con)).startsWith("2|阿甲 广州两日|"));
		// The day containers follow the new end at once. Day 3 and its lodging item are dropped
		// from the screen.
		assertEquals(2, ((ViewGroup) e.findViewById(R.id.items_con)).getChildCount());

		e.findViewById(R.id.btn_submit).performClick();
		waitFor("saved", e::isFinishing);
		assertEquals("保存成功", toast());
		JSONObject d = detail(a, id);
		assertEquals("广州两日", d.getString("title"));
		assertEquals(at(2, 18), d.getLong("endTime"), 1000);
		assertEquals("带伞", d.getString("remark"));
		// Only the day 1 item survives the save, because day 3 no longer exists. The remark is
		// kept though it was not edited.
		assertEquals(1, d.getJSONArray("items").length());
		assertEquals("白云山", d.getJSONArray("items").getJSONObject(0).getString("con"));
	}

	@Test
	public void scheduleItemsAddEditDeleteMoveFoldAndSaveInOrder() throws Exception {
		UserInfo a = newUser("阿甲");
		int id = plan(a, "广州", new JSONArray().put(item(1, 1, 0, "白云山", 9)).put(item(1, 2, 6, "早茶", 10))
				.put(item(1, 3, 6, "晚饭", 18)));
		login(a);
		EditPlanActivity e = open(id);
		ListView day1 = find(day(e, 1), ScheduleListView.class);
		// Position 2 of day 1 is the evening meal; deleting it leaves two rows.
		longPress(day1, 2);
		menu("删除");
		confirm();
		day(e, 1).findViewById(R.id.add_item).performClick();
		// The add button opens a dialog of item kinds, and the lodging choice opens the item
		// editor titled for lodging.
		ShadowDialog.getLatestDialog().findViewById(R.id.sleep).performClick();
		IntentForResult[] req = new IntentForResult[1];
		EditPlanItemActivity item = started(e, EditPlanItemActivity.class, req);
		assertEquals("住宿", text(item, R.id.tvTitle));
		((EditText) item.findViewById(R.id.et_content)).setText("酒店");
		item.findViewById(R.id.time_con).performClick();
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(21, 30);
		pressOk();
		item.findViewById(R.id.btn_sure).performClick();
		// `back` delivers the item editor's result to the plan editor, which appends the new row
		// to day 1.
		back(e, req[0], item);
		// Position 1 is now the breakfast meal. Editing it keeps its 10:00 time and changes only
		// the text.
		longPress(day1, 1);
		menu("编辑");
		item = started(e, EditPlanItemActivity.class, req);
		assertEquals("早茶", text(item, R.id.et_content));
		((EditText) item.findViewById(R.id.et_content)).setText("午饭");
		item.findViewById(R.id.btn_sure).performClick();
		back(e, req[0], item);
		List<String> rows = Arrays.asList("景区:白云山|时间: 上午 09:00|", "就餐:午饭|时间: 上午 10:00|", "住宿:酒店|时间: 下午 21:30|");
		assertEquals(rows, dayRows(e, 1));

		longPress(day1, 0);
		menu("移动");
		// Dragging row 0 onto position 1 swaps the first two rows; the expected list is reordered
		// the same way.
		drag(day1, 0, 1);
		rows = Arrays.asList(rows.get(1), rows.get(0), rows.get(2));
		assertEquals(rows, dayRows(e, 1));
		// The day header toggles its schedule list between gone and visible; two clicks restore
		// it.
		day(e, 1).findViewById(R.id.head_con).performClick();
		assertEquals(View.GONE, day1.getVisibility());
		day(e, 1).findViewById(R.id.head_con).performClick();
		assertEquals(View.VISIBLE, day1.getVisibility());

		e.findViewById(R.id.btn_submit).performClick();
		waitFor("saved", e::isFinishing);
		assertEquals(3, detail(a, id).getJSONArray("items").length());
		// Reopening the plan from the server shows the moved order, so the save sends items in
		// screen order.
		assertEquals(rows, dayRows(open(id), 1));
	}

	@Test
	public void teammatesInTheEditorAreAddedAndRemoved() throws Exception {
		UserInfo a = newUser("阿甲"), b = newUser("阿乙"), c = newUser("阿丙");
		TestSupport.makeFriends(a, b);
		TestSupport.makeFriends(a, c);
		int id = plan(a, "广州", new JSONArray(), b);
		login(a);
		EditPlanActivity e = open(id);
		e.findViewById(R.id.iv_add_member).performClick();
		// The picker returns only the friend not already in the plan.
		assertEquals(Arrays.asList("阿丙"), pickFriends(e, "阿丙"));
		ViewGroup strip = (ViewGroup) e.findViewById(R.id.teamate_listview);
		assertEquals("阿甲|阿乙|阿丙|", texts(strip));
		// A long click on a strip entry removes that teammate at once, without a menu; index 1 is
		// the invitee.
		strip.getChildAt(1).performLongClick();
		assertEquals("阿甲|阿丙|", texts(strip));
		e.findViewById(R.id.btn_submit).performClick();
		waitFor("saved", e::isFinishing);
		JSONArray mems = detail(a, id).getJSONArray("members");
		assertEquals(2, mems.length());
		assertEquals(c.getId(), mems.getJSONObject(1).getInt("id"));
		// The added teammate is stored after the author with state 0, not yet joined. A joined
		// member reads 1, as the join test shows.
		assertEquals(0, mems.getJSONObject(1).getInt("state"));
	}

	@Test
	public void joinReceivedPlanAndItsChatGroup() throws Exception {
		UserInfo a = newUser("阿甲"), b = newUser("阿乙");
		int id = plan(a, "广州", new JSONArray(), b);
		// The chat group is made outside any screen, so the joining member has a group to enter.
		new GroupCreator().createGroup(app(), a, id, "广州", null);
		await("chat group", () -> !detail(a, id).getString("chatGroupId").isEmpty());
		String group = detail(a, id).getString("chatGroupId");
		login(b);
		HomePageFuncActivity home = home();
		ListView lv = planList(home);
		planTab(home).findViewById(R.id.btn_recv_list).performClick();
		// The received row ends in the considering state before the join.
		waitFor("received", () -> rows(lv).size() == 1 && rows(lv).get(0).endsWith("考虑中|"));
		click(lv, 0);
		EditPlanActivity e = started(home, EditPlanActivity.class);
		waitFor("plan shown", () -> text(e, R.id.tv_days).length() > 0);
		// A member who has not joined gets the view title and a join button instead of save.
		assertEquals("查看行程", text(e, R.id.tvTitle));
		assertEquals("加入行程", text(e, R.id.btn_submit));
		e.findViewById(R.id.btn_submit).performClick();
		waitFor("joined", e::isFinishing);
		assertEquals("已加入计划", toast());
		// The same list row switches to the joined state once the editor closes.
		waitFor("state shown", () -> rows(lv).size() == 1 && rows(lv).get(0).endsWith("已加入|"));
		assertEquals(1, list(b, false).getJSONObject(0).getInt("state"));
		// Joining also adds the member's session to the plan's chat group, which happens after the
		// editor has closed, so it is polled for.
		waitFor("in the chat group", () -> groupMembers(group).contains(ImHelper.buildSessionId(b.getId())));
	}

	@Test
	public void deletePlanFromTheList() throws Exception {
		UserInfo a = newUser("阿甲");
		plan(a, "广州", new JSONArray());
		login(a);
		ListView lv = planList(home());
		waitFor("list", () -> lv.getAdapter().getCount() == 1);
		// A long press on the row opens a menu, and the delete item asks for confirmation in a
		// dialog.
		longPress(lv, 0);
		menu("删除计划");
		assertEquals("要删除该计划吗?|", texts(ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)));
		confirm();
		// The row leaves the list as soon as the dialog is confirmed. The server delete is then
		// polled for separately.
		assertEquals(0, lv.getAdapter().getCount());
		await("deleted on the server", () -> list(a, true).length() == 0);
	}
}
