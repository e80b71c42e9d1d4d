/*
 * stubserver, a replacement for the app's own server, for development and tests: the plan/*
 * tails (plans created, saved with members and schedule items, joined, listed as created or
 * received, deleted; the current plan and its rejoin point found by time) and the chat/* tails
 * (chat groups recorded against their plans).
 */
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.route;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class PlanApi {

	static void register() {
		route("plan/savePlan", false, PlanApi::save);
		route("plan/joinPlan", false, PlanApi::join);
		route("plan/getPlanDetail", false, PlanApi::detail);
		route("plan/findCreateList", true, (r, s) -> list(r, s, true));
		route("plan/findRecvList", true, (r, s) -> list(r, s, false));
		route("plan/deletePlan", false, PlanApi::delete);
		route("plan/findCurPlans", true, PlanApi::current);
		route("plan/findCurPlanRejoin", false, PlanApi::currentRejoin);
		// Stores the IM group id on the plan, replacing any earlier one.
		route("chat/createGroup", false, (r, s) -> {
			s.user(r);
			Store.Plan p = s.plans.get(r.i("planId"));
			if (p == null)
				return fail(obj());
			p.chatGroupId = r.str("groupId").trim();
			return ok(obj());
		});
		// Clears the id on every plan that carries it. The reply is ok even when no plan matched.
		route("chat/delGroup", false, (r, s) -> {
			s.user(r);
			String g = r.str("groupId").trim();
			for (Store.Plan p : s.plans.values())
				if (p.chatGroupId.equals(g))
					p.chatGroupId = "";
			return ok(obj());
		});
	}

	/** Another plan owned by userId overlapping [start, end), or null. */
	static Store.Plan overlap(Store s, int userId, int planId, long start, long end) {
		// The intervals are half-open, so back-to-back plans do not clash. For example, 10–12
		// against 12–14 gives 10 < 14 but 12 < 12 is false. Only plans owned by userId are
		// checked, and planId is skipped so that re-saving a plan does not clash with itself.
		for (Store.Plan p : s.plans.values())
			if (p.id != planId && p.ownerId == userId && p.startTime < end && start < p.endTime)
				return p;
		return null;
	}

	/** id -1 creates; otherwise the owner replaces times, texts, members and items. */
	static StubServer.Reply save(StubServer.Req r, Store s) throws Exception {
		Store.User u = s.user(r);
		int id = r.i("id");
		long start = r.l("startTime"), end = r.l("endTime");
		// Any id of 0 or less creates a new plan (see the id <= 0 branch). An unknown plan, or one
		// owned by someone else, fails with date true and hasPlan false.
		Store.Plan p = id > 0 ? s.plans.get(id) : new Store.Plan();
		if (p == null || id > 0 && p.ownerId != u.id)
			return fail(obj("date", true, "hasPlan", false));
		// A start equal to the end also fails.
		if (start >= end)
			return fail(obj("date", false, "hasPlan", false));
		if (overlap(s, u.id, id, start, end) != null)
			return fail(obj("date", true, "hasPlan", true));
		// Every check and parse is done before the plan is modified, so a failure leaves a stored
		// plan unchanged.
		JSONArray items = new JSONArray(r.opt("items", "[]"));
		Map<Integer, Integer> members = new LinkedHashMap<>();
		// The owner comes first with state 1. Listed members keep their earlier state, and new
		// ones start at 0. Unknown ids and duplicates, including the owner's own id, are skipped.
		// Insertion order is the order detail returns.
		members.put(u.id, 1);
		for (String m : r.all("members")) {
			int mid = Integer.parseInt(m.trim());
			if (s.users.containsKey(mid) && !members.containsKey(mid))
				members.put(mid, p.members.getOrDefault(mid, 0));
		}
		// An existing item keeps its id only if the client sends that id back; any other id gets a
		// new number from nextItem. For example, with stored items 5 and 6, sending {id:5}, {id:9}
		// and {} gives 5 plus two new ids, and item 6 is dropped.
		List<Integer> kept = new ArrayList<>();
		for (JSONObject it : p.items)
			kept.add(it.getInt("id"));
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < items.length(); i++) {
			JSONObject it = items.getJSONObject(i);
			int itemId = it.optInt("id", -1);
			list.add(obj("id", kept.contains(itemId) ? itemId : s.nextItem++, "day", it.getInt("day"),
					"index", it.getInt("index"), "type", it.getInt("type"), "time", it.getLong("time"),
					"con", it.optString("con", "")));
		}
		// A plan id is taken only after every check has passed.
		if (id <= 0) {
			p.id = s.nextPlan++;
			p.ownerId = u.id;
			s.plans.put(p.id, p);
		}
		p.startTime = start;
		p.endTime = end;
		p.title = r.opt("title", "");
		p.remark = r.opt("remark", "");
		p.members = members;
		p.items = list;
		return ok(obj("id", p.id));
	}

	static StubServer.Reply join(StubServer.Req r, Store s) {
		Store.User u = s.user(r);
		Store.Plan p = s.plans.get(r.i("id"));
		// The owner cannot join, and a caller who is not listed as a member cannot join. Rejoining
		// with state 1 is allowed. The overlap check covers only plans the caller owns.
		if (p == null || p.ownerId == u.id || !p.members.containsKey(u.id))
			return fail(obj("hasPlan", false));
		if (overlap(s, u.id, p.id, p.startTime, p.endTime) != null)
			return fail(obj("hasPlan", true));
		p.members.put(u.id, 1);
		return ok(obj());
	}

	static StubServer.Reply detail(StubServer.Req r, Store s) {
		s.user(r);
		Store.Plan p = s.plans.get(r.i("planId"));
		if (p == null)
			return fail(obj());
		JSONArray members = new JSONArray();
		for (Map.Entry<Integer, Integer> m : p.members.entrySet()) {
			Store.User mu = s.users.get(m.getKey());
			members.put(obj("id", mu.id, "name", mu.nickName, "img", mu.headImg, "state", m.getValue()));
		}
		// The reply uses a sorted copy, ordered by day and then index; the stored order is left as
		// it is.
		List<JSONObject> items = new ArrayList<>(p.items);
		items.sort(Comparator.comparingInt((JSONObject o) -> o.optInt("day")).thenComparingInt(o -> o.optInt("index")));
		return ok(obj("id", p.id, "title", p.title, "ownerId", p.ownerId, "author", s.users.get(p.ownerId).nickName,
				"remark", p.remark, "chatGroupId", p.chatGroupId, "startTime", p.startTime, "endTime", p.endTime,
				"members", members, "items", new JSONArray(items)));
	}

	/** Created: the caller's own plans (state 1); received: the others listing the caller. Newest first. */
	static StubServer.Reply list(StubServer.Req r, Store s, boolean created) {
		Store.User u = s.user(r);
		// Pages start at 1, and a page of 0 or below is treated as 1. For example, page 2 with
		// size 10 starts at index 10. Non-numeric values throw.
		int page = Integer.parseInt(r.opt("page", "1").trim()), size = Integer.parseInt(r.opt("pageSize", "100").trim());
		List<Store.Plan> plans = new ArrayList<>();
		for (Store.Plan p : s.plans.values())
			if (created ? p.ownerId == u.id : p.ownerId != u.id && p.members.containsKey(u.id))
				plans.add(0, p);
		JSONArray a = new JSONArray();
		for (int i = Math.max(page - 1, 0) * size; i < plans.size() && a.length() < size; i++) {
			Store.Plan p = plans.get(i);
			int agree = 0;
			// The owner's state of 1 is counted.
			for (int st : p.members.values())
				agree += st == 1 ? 1 : 0;
			a.put(obj("id", p.id, "title", p.title, "authorName", s.users.get(p.ownerId).nickName,
					"startTime", p.startTime, "endTime", p.endTime, "memCount", p.members.size(), "agreeCount", agree,
					"remark", p.remark, "state", p.members.get(u.id), "chatGroupId", p.chatGroupId));
		}
		return ok(a);
	}

	/** The owner deletes the plan with its positions, parking and rejoin point; a member leaves it. */
	static StubServer.Reply delete(StubServer.Req r, Store s) {
		Store.User u = s.user(r);
		Store.Plan p = s.plans.get(r.i("id"));
		// An unknown plan and a caller who is not a member fail alike.
		if (p == null || !p.members.containsKey(u.id))
			return fail(obj());
		if (p.ownerId == u.id) {
			s.plans.remove(p.id);
			s.positions.remove(p.id);
			s.parking.remove(p.id);
			s.rejoin.remove(p.id);
		} else {
			p.members.remove(u.id);
			// The fresh map makes this a no-op for a plan with no positions. Parking and the
			// rejoin point stay with the plan.
			s.positions.getOrDefault(p.id, new LinkedHashMap<>()).remove(u.id);
		}
		return ok(obj());
	}

	/** The plans the caller owns or joined that have not ended, by start time. */
	static List<Store.Plan> currentPlans(Store s, Store.User u) {
		long now = System.currentTimeMillis();
		List<Store.Plan> l = new ArrayList<>();
		for (Store.Plan p : s.plans.values())
			if (p.endTime >= now && Integer.valueOf(1).equals(p.members.get(u.id)))
				l.add(p);
		l.sort(Comparator.comparingLong(p -> p.startTime));
		return l;
	}

	static StubServer.Reply current(StubServer.Req r, Store s) {
		JSONArray a = new JSONArray();
		for (Store.Plan p : currentPlans(s, s.user(r)))
			a.put(obj("id", p.id, "title", p.title, "startTime", p.startTime, "endTime", p.endTime));
		return ok(a);
	}

	/** The rejoin point of the first current plan. */
	static StubServer.Reply currentRejoin(StubServer.Req r, Store s) {
		List<Store.Plan> l = currentPlans(s, s.user(r));
		// Only the earliest-starting current plan is consulted. If it has no rejoin point, the
		// reply is isSet false even when later plans have one.
		Store.Point rj = l.isEmpty() ? null : s.rejoin.get(l.get(0).id);
		return ok(rj == null ? obj("isSet", false) : obj("isSet", true, "planId", l.get(0).id, "time", rj.time));
	}
}
