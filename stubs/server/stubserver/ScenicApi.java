/*
 * stubserver, a replacement for the app's own server, for development and tests: the scenic/*
 * tails (spots from the seed data: hot list by collect count, by city, by ids, detail; collect
 * changes the count; shared files kept under uploadFile/shareImg/) and local/findAllPlace.
 */
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.route;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ScenicApi {

	private static final String[] S = { "id", "name", "desc", "colCount", "city", "coverImg", "ltLat", "ltLng",
			"rbLat", "rbLng", "mLat", "mLng" };

	static void register() {
		route("scenic/findHotList", true, (r, s) -> {
			List<JSONObject> l = new ArrayList<>(s.spots.values());
			l.sort((a, b) -> b.optInt("colCount") - a.optInt("colCount"));
			return ok(list(l));
		});
		route("scenic/findList", true, (r, s) -> {
			int city = r.i("cityId");
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject o : s.spots.values())
				if (o.getInt("city") == city)
					l.add(o);
			return ok(list(l));
		});
		route("scenic/findById", true, (r, s) -> {
			List<JSONObject> l = new ArrayList<>();
			for (String id : r.all("ids")) {
				JSONObject o = s.spots.get(Integer.parseInt(id.trim()));
				if (o != null)
					l.add(o);
			}
			return ok(list(l));
		});
		route("scenic/getDetail", false, (r, s) -> {
			JSONObject o = s.spots.get(r.i("id"));
			return o == null ? fail(obj()) : ok(new JSONObject(o.toString()));
		});
		route("scenic/collect", false, ScenicApi::collect);
		route("scenic/share", false, ScenicApi::share);
		route("local/findAllPlace", false, (r, s) -> ok(obj("province", s.provinces, "city", s.cities)));
	}

	/** The spots as S (without longDesc and imgs). */
	static JSONArray list(List<JSONObject> spots) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject o : spots) {
			JSONObject item = new JSONObject();
			for (String k : S)
				item.put(k, o.get(k));
			a.put(item);
		}
		return a;
	}

	/** Adds or removes the (user, spot) pair; the spot's count follows. */
	static StubServer.Reply collect(StubServer.Req r, Store s) throws Exception {
		Store.User u = s.user(r);
		JSONObject o = s.spots.get(r.i("id"));
		if (o == null)
			return fail(obj());
		String pair = u.id + ":" + o.getInt("id");
		boolean add = r.str("isCollect").trim().equals("1");
		if (add ? s.collects.add(pair) : s.collects.remove(pair))
			o.put("colCount", o.getInt("colCount") + (add ? 1 : -1));
		return ok(obj());
	}

	/** Keeps the files; icon and url are the first file's address, title the content. */
	static StubServer.Reply share(StubServer.Req r, Store s) {
		Store.User u = s.user(r);
		JSONArray names = new JSONArray();
		for (StubServer.Part f : r.parts("files")) {
			if (f.data.length == 0)
				continue;
			String name = s.fileName("share" + u.id, f.fileName);
			s.putFile("shareImg", name, f.data);
			names.put(name);
		}
		if (names.length() == 0)
			return fail(obj());
		String content = r.opt("content", ""), url = r.base + "/uploadFile/shareImg/" + names.optString(0);
		s.shares.add(obj("userId", u.id, "content", content, "files", names, "time", System.currentTimeMillis()));
		return ok(obj("icon", url, "title", content, "url", url));
	}
}
