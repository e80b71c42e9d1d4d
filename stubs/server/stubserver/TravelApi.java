/*
 * stubserver, a replacement for the app's own server, for development and tests: the travel/*
 * tails. Members' positions, the plan's parking and its rejoin point are kept per plan and come
 * back from findTravelPos. A rejoin time arrives as ms after local midnight and is kept as an
 * absolute time (today's midnight + time).
 */
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.route;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;

class TravelApi {

	static void register() {
		route("travel/updatePos", false, TravelApi::updatePos);
		route("travel/findTravelPos", false, TravelApi::findTravelPos);
		route("travel/setRejoinPos", false, (r, s) -> {
			s.user(r);
			Store.Plan p = plan(r, s);
			if (p == null)
				return fail(obj());
			Store.Point pt = point(r);
			pt.time = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() + r.l("time");
			s.rejoin.put(p.id, pt);
			return ok(obj());
		});
		route("travel/delRejoinPos", false, (r, s) -> {
			s.user(r);
			s.rejoin.remove(r.i("planId"));
			return ok(obj());
		});
		route("travel/setParking", false, (r, s) -> {
			Store.User u = s.user(r);
			Store.Plan p = plan(r, s);
			if (p == null)
				return fail(obj());
			Store.Point pt = point(r);
			pt.userId = u.id;
			s.parking.put(p.id, pt);
			return ok(obj());
		});
		route("travel/removeParking", false, (r, s) -> {
			s.user(r);
			s.parking.remove(r.i("planId"));
			return ok(obj());
		});
		route("travel/deleteTravelPos", false, (r, s) -> {
			Store.User u = s.user(r);
			s.positions.getOrDefault(r.i("planId"), new LinkedHashMap<>()).remove(u.id);
			return ok(obj());
		});
	}

	static Store.Plan plan(StubServer.Req r, Store s) {
		return s.plans.get(r.i("planId"));
	}

	static Store.Point point(StubServer.Req r) {
		Store.Point pt = new Store.Point();
		pt.lat = r.d("lat");
		pt.lng = r.d("lng");
		return pt;
	}

	/** Sent without a key: planId and userId say whose position it is. */
	static StubServer.Reply updatePos(StubServer.Req r, Store s) {
		Store.Plan p = plan(r, s);
		int userId = r.i("userId");
		if (p == null || !s.users.containsKey(userId))
			return fail(obj());
		Store.Point pt = point(r);
		pt.userId = userId;
		String help = r.opt("isHelp", "0").trim();
		pt.help = help.equals("1") || help.equalsIgnoreCase("true");
		pt.time = System.currentTimeMillis();
		s.positions.computeIfAbsent(p.id, x -> new LinkedHashMap<>()).put(userId, pt);
		return ok(obj());
	}

	/** All the plan's positions, and park and rejoin always as objects ({} when unset). */
	static StubServer.Reply findTravelPos(StubServer.Req r, Store s) {
		s.user(r);
		int planId = r.i("planId");
		JSONArray members = new JSONArray();
		for (Map.Entry<Integer, Store.Point> e : s.positions.getOrDefault(planId, new LinkedHashMap<>()).entrySet()) {
			Store.Point pt = e.getValue();
			members.put(obj("planId", planId, "userId", pt.userId, "lat", pt.lat, "lng", pt.lng, "isHelp", pt.help,
					"updateTime", pt.time));
		}
		Store.Point pk = s.parking.get(planId), rj = s.rejoin.get(planId);
		return ok(obj("members", members,
				"park", pk == null ? obj() : obj("planId", planId, "userId", pk.userId, "isSetParking", true,
						"pLat", pk.lat, "pLng", pk.lng),
				"rejoin", rj == null ? obj() : obj("isSet", true, "lat", rj.lat, "lng", rj.lng, "time", rj.time,
						"remainTime", rj.time - System.currentTimeMillis())));
	}
}
