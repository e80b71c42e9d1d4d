/*
 * stubserver, a replacement for the app's own server, for development and tests: the account/*
 * tails (users kept with the encoded password as sent and one key each, check codes printed
 * instead of sent) and the sys/* tails (feedback and error reports kept, the last version from
 * the system properties stubserver.versionCode, default 1, and stubserver.versionUrl, default "").
 */
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.route;

import java.util.List;

class AccountApi {

	/**
	 * Each handler takes the request and the shared Store and builds its reply with ok or fail.
	 * Every tail in this file is routed with false as the second argument.
	 */
	static void register() {
		route("account/login", false, AccountApi::login);
		route("account/getRegCheckCode", false, (r, s) -> newCode(r, s, "reg"));
		route("account/register", false, AccountApi::registerUser);
		route("account/edit", false, AccountApi::edit);
		route("account/getPasswdCheckCode", false, AccountApi::passwdCode);
		route("account/resetPasswd", false, AccountApi::resetPasswd);
		route("account/modifyPasswd", false, AccountApi::modifyPasswd);
		route("account/getModifyPhoneCheckCode", false, (r, s) -> newCode(r, s, "phone"));
		route("account/modifyPhone", false, AccountApi::modifyPhone);
		route("sys/feedback", false, AccountApi::feedback);
		// Every missing field is stored as an empty string rather than causing a failure, and the
		// server's current time is added to each record.
		route("sys/reportErr", false, (r, s) -> {
			s.errors.add(obj("mobile", r.opt("mobile", ""), "versionCode", r.opt("versionCode", ""),
					"versionName", r.opt("versionName", ""), "err", r.opt("err", ""), "type", r.opt("type", ""),
					"time", System.currentTimeMillis()));
			return ok(obj());
		});
		// The system properties are read again on every call, so they can change while the server
		// runs. With neither property set, the reply is versionCode 1 and url "".
		route("sys/getLastVersion", false, (r, s) -> ok(obj("versionCode",
				Integer.getInteger("stubserver.versionCode", 1), "url", System.getProperty("stubserver.versionUrl", ""))));
	}

	static StubServer.Reply login(StubServer.Req r, Store s) {
		// The phone is trimmed before the lookup, but the password must equal the sent string
		// exactly, with no trimming. An unknown phone and a wrong password give the same empty
		// failure.
		Store.User u = s.byPhone(r.str("phone").trim());
		if (u == null || !u.passwd.equals(r.str("passwd")))
			return fail(obj());
		return ok(Store.u(u));
	}

	/** getRegCheckCode and getModifyPhoneCheckCode: a code for a free phone number. */
	static StubServer.Reply newCode(StubServer.Req r, Store s, String kind) {
		// The kind is the tag that registerUser ("reg") and modifyPhone ("phone") later pass to
		// s.code. A number that is already registered is refused, so for a phone change the new
		// number must be free.
		String phone = r.str("phone").trim();
		if (!Store.validPhone(phone))
			return fail(obj("id", 0, "msg", "手机号码有误"));
		if (s.byPhone(phone) != null)
			return fail(obj("id", 0, "msg", "该手机号已注册"));
		return ok(obj("id", s.newCode(phone, kind).id, "msg", "验证码已发送"));
	}

	static StubServer.Reply registerUser(StubServer.Req r, Store s) {
		String phone = r.str("phone").trim();
		// All three checks are worked out before any failure is returned, so one reply reports
		// each of them. For example, a valid, free phone with a wrong code gives phone true, code
		// false and exist false.
		boolean valid = Store.validPhone(phone), exist = s.byPhone(phone) != null;
		Store.Code c = s.code(r, phone, "reg");
		if (!valid || exist || c == null)
			return fail(obj("phone", valid, "code", c != null, "exist", exist));
		// The code is dropped only once every check has passed; a failed attempt leaves it in
		// s.codes.
		s.codes.remove(c.id);
		return ok(Store.u(s.addUser(phone, r.str("passwd"))));
	}

	static StubServer.Reply edit(StubServer.Req r, Store s) {
		Store.User u = s.user(r);
		// Only the trimmed value "1" replaces the head image, and only the first img part is used.
		// An empty part fails before the nickname or gender is touched, so nothing changes.
		if (r.opt("changeImg", "0").trim().equals("1")) {
			List<StubServer.Part> img = r.parts("img");
			if (img.isEmpty() || img.get(0).data.length == 0)
				return fail(obj());
			String name = s.fileName("h" + u.id, img.get(0).fileName);
			s.putFile("userHeadImg", name, img.get(0).data);
			u.headImg = name;
		}
		u.nickName = r.opt("nickName", u.nickName);
		// Missing fields keep their current values. A gen value that is not a whole number throws
		// NumberFormatException from parseInt instead of giving a fail reply.
		u.gender = Integer.parseInt(r.opt("gen", String.valueOf(u.gender)).trim());
		return ok(Store.u(u));
	}

	static StubServer.Reply passwdCode(StubServer.Req r, Store s) {
		String phone = r.str("phone").trim();
		// This is the reverse of newCode: the phone must already belong to a user, and its format
		// is not checked here.
		if (s.byPhone(phone) == null)
			return fail(obj("codeId", 0, "exist", false));
		return ok(obj("codeId", s.newCode(phone, "passwd").id, "exist", true));
	}

	static StubServer.Reply resetPasswd(StubServer.Req r, Store s) {
		String phone = r.str("phone").trim();
		Store.User u = s.byPhone(phone);
		Store.Code c = s.code(r, phone, "passwd");
		if (u == null || c == null)
			return fail(obj("code", c != null, "exist", u != null));
		s.codes.remove(c.id);
		u.passwd = r.str("passwd");
		return ok(obj());
	}

	static StubServer.Reply modifyPasswd(StubServer.Req r, Store s) {
		Store.User u = s.user(r);
		// The new password is stored exactly as sent once the old one matches exactly.
		if (!u.passwd.equals(r.str("oldPasswd")))
			return fail(obj("oldPasswd", false));
		u.passwd = r.str("newPasswd");
		return ok(obj());
	}

	static StubServer.Reply modifyPhone(StubServer.Req r, Store s) {
		Store.User u = s.user(r);
		String phone = r.str("phone").trim();
		// The code must have been made for the new phone with the kind "phone". All three flags
		// are reported together on failure.
		boolean passwd = u.passwd.equals(r.str("passwd")), exist = s.byPhone(phone) != null;
		Store.Code c = s.code(r, phone, "phone");
		if (!passwd || exist || c == null)
			return fail(obj("passwd", passwd, "exist", exist, "code", c != null));
		s.codes.remove(c.id);
		u.phone = phone;
		return ok(obj());
	}

	/** Kept with the user's id, or 0 when sent without a key. */
	static StubServer.Reply feedback(StubServer.Req r, Store s) {
		// An empty key and a missing key both count as no key.
		int userId = r.opt("key", "").isEmpty() ? 0 : s.user(r).id;
		s.feedback.add(obj("userId", userId, "content", r.str("content"), "time", System.currentTimeMillis()));
		return ok(obj());
	}
}
