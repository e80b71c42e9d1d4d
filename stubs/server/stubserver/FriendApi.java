/*
 * stubserver, a replacement for the app's own server, for development and tests: the friend/*
 * tails. Requests are kept until the other user agrees, which makes both friends; remarks,
 * deletions, phone-book matches and user look-ups answer from what is held.
 */
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.route;

import java.util.Map;

import org.json.JSONArray;

class FriendApi {

	static void register() {
		route("friend/getFriendList", true, FriendApi::friendList);
		route("friend/getFriendReqList", true, FriendApi::reqList);
		route("friend/reqAddFriend", false, FriendApi::reqAdd);
		route("friend/agreeFriendReq", false, FriendApi::agree);
		route("friend/remark", false, FriendApi::remark);
		route("friend/delFriend", false, FriendApi::delete);
		route("friend/checkPhoneIsReg", true, FriendApi::checkPhones);
		route("friend/findUser", true, FriendApi::findUser);
		route("friend/getUserInfo", true, FriendApi::userInfo);
	}

	static StubServer.Reply friendList(StubServer.Req r, Store s) throws Exception {
		JSONArray a = new JSONArray();
		for (Map.Entry<Integer, String> f : s.friendsOf(s.user(r).id).entrySet())
			a.put(Store.p(s.users.get(f.getKey())).put("remarkName", f.getValue()));
		return ok(a);
	}

	/** The requests to the caller, newest first, each describing its requester. */
	static StubServer.Reply reqList(StubServer.Req r, Store s) {
		Store.User u = s.user(r);
		JSONArray a = new JSONArray();
		for (int i = s.requests.size() - 1; i >= 0; i--) {
			Store.FriendReq q = s.requests.get(i);
			if (q.to == u.id) {
				Store.User from = s.users.get(q.from);
				a.put(obj("id", q.id, "nickName", from.nickName, "msg", q.msg, "headImg", from.headImg, "state", q.state));
			}
		}
		return ok(a);
	}

	/** One request per pair: asking again renews it as pending and newest. */
	static StubServer.Reply reqAdd(StubServer.Req r, Store s) {
		Store.User u = s.user(r);
		int to = r.i("friendId");
		if (to == u.id || !s.users.containsKey(to) || s.friendsOf(u.id).containsKey(to))
			return fail(obj());
		Store.FriendReq q = null;
		for (Store.FriendReq e : s.requests)
			if (e.from == u.id && e.to == to)
				q = e;
		if (q != null) {
			s.requests.remove(q);
		} else {
			q = new Store.FriendReq();
			q.id = s.nextReq++;
			q.from = u.id;
			q.to = to;
		}
		q.msg = r.opt("msg", "");
		q.state = 0;
		s.requests.add(q);
		return ok(obj());
	}

	static StubServer.Reply agree(StubServer.Req r, Store s) {
		Store.User u = s.user(r);
		int id = r.i("id");
		for (Store.FriendReq q : s.requests) {
			if (q.id == id && q.to == u.id) {
				q.state = 1;
				s.friendsOf(u.id).putIfAbsent(q.from, "");
				s.friendsOf(q.from).putIfAbsent(u.id, "");
				return ok(obj("id", q.from));
			}
		}
		return fail(obj());
	}

	static StubServer.Reply remark(StubServer.Req r, Store s) {
		Map<Integer, String> mine = s.friendsOf(s.user(r).id);
		int id = r.i("id");
		if (!mine.containsKey(id))
			return fail(obj("id", id));
		mine.put(id, r.opt("name", "").trim());
		return ok(obj("id", id));
	}

	static StubServer.Reply delete(StubServer.Req r, Store s) {
		Store.User u = s.user(r);
		int id = r.i("id");
		if (s.friendsOf(u.id).remove(id) == null)
			return fail(obj("id", id));
		s.friendsOf(id).remove(u.id);
		return ok(obj("id", id));
	}

	/** The sent numbers that belong to users, each as sent (spaces, dashes and +86 ignored). */
	static StubServer.Reply checkPhones(StubServer.Req r, Store s) {
		s.user(r);
		JSONArray a = new JSONArray();
		for (String p : r.all("p")) {
			String digits = p.replaceAll("\\D", "");
			Store.User u = s.byPhone(digits.length() == 13 && digits.startsWith("86") ? digits.substring(2) : digits);
			if (u != null)
				a.put(obj("phone", p, "id", u.id));
		}
		return ok(a);
	}

	/** Users whose account number or phone is str. */
	static StubServer.Reply findUser(StubServer.Req r, Store s) {
		String str = r.str("str").trim();
		JSONArray a = new JSONArray();
		for (Store.User u : s.users.values())
			if (String.valueOf(u.account).equals(str) || u.phone.equals(str))
				a.put(Store.p(u));
		return ok(a);
	}

	static StubServer.Reply userInfo(StubServer.Req r, Store s) {
		s.user(r);
		JSONArray a = new JSONArray();
		for (String id : r.all("ids")) {
			Store.User u = s.users.get(Integer.parseInt(id.trim()));
			if (u != null)
				a.put(Store.p(u));
		}
		return ok(a);
	}
}
