/*
 * stubserver, a replacement for the app's own server, for development and tests: the data it
 * holds in memory (users, check codes, friends, requests, plans, positions, spots, files...),
 * seeded from seed.json. Every access runs under the store's own lock (see StubServer.api).
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

class Store {

	static class User {
		int id, account, gender;
		String phone, passwd, nickName = "", headImg = "", key;
	}

	/** A check code as it would have gone out by SMS; kind is reg, passwd or phone. */
	static class Code {
		int id;
		String phone, code, kind;
	}

	static class FriendReq {
		int id, from, to, state;
		String msg;
	}

	static class Plan {
		int id, ownerId;
		String title = "", remark = "", chatGroupId = "";
		long startTime, endTime;
		/** userId to state (0 invited, 1 joined); the owner is listed with state 1. */
		Map<Integer, Integer> members = new LinkedHashMap<>();
		/** {id, day, index, type, time, con} each. */
		List<JSONObject> items = new ArrayList<>();
	}

	/** A position (userId, help, time = update time), a parking (userId) or a rejoin point (time). */
	static class Point {
		int userId;
		double lat, lng;
		boolean help;
		long time;
	}

	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<String, User> keys = new HashMap<>();
	final Map<Integer, Code> codes = new LinkedHashMap<>();
	/** userId to (friend id to remark). */
	final Map<Integer, Map<Integer, String>> friends = new HashMap<>();
	/** Oldest first. */
	final List<FriendReq> requests = new ArrayList<>();
	final Map<Integer, Plan> plans = new LinkedHashMap<>();
	/** planId to (userId to position). */
	final Map<Integer, Map<Integer, Point>> positions = new HashMap<>();
	final Map<Integer, Point> parking = new HashMap<>();
	final Map<Integer, Point> rejoin = new HashMap<>();
	/** Seed spots with all their keys (S plus longDesc and imgs); colCount changes. */
	final Map<Integer, JSONObject> spots = new LinkedHashMap<>();
	final Set<String> collects = new HashSet<>();
	JSONArray provinces, cities;
	final List<JSONObject> feedback = new ArrayList<>(), errors = new ArrayList<>(), shares = new ArrayList<>();
	/** dir to (name to bytes), served under uploadFile/dir/name. */
	final Map<String, Map<String, byte[]>> files = new HashMap<>();
	int nextUser = 1, nextCode = 1, nextReq = 1, nextPlan = 1, nextItem = 1, nextFile = 1;
	private final Random random = new Random();

	Store() {
		try {
			InputStream in = StubServer.class.getResourceAsStream("seed.json");
			if (in == null)
				in = new FileInputStream("stubs/server/stubserver/seed.json");
			JSONObject seed;
			try {
				seed = new JSONObject(new String(StubServer.readAll(in), StandardCharsets.UTF_8));
			} finally {
				in.close();
			}
			provinces = seed.getJSONArray("province");
			cities = seed.getJSONArray("city");
			JSONArray sc = seed.getJSONArray("scenic");
			for (int i = 0; i < sc.length(); i++) {
				JSONObject s = sc.getJSONObject(i);
				spots.put(s.getInt("id"), s);
				putFile("scenicCoverImg", s.getString("coverImg"), png(0x3080c0 + i * 0x101007));
				for (String img : s.getString("imgs").split(","))
					if (!img.trim().isEmpty())
						putFile("scenicImg", img.trim(), png(0x50a040 + i * 0x070b11));
			}
		} catch (Exception e) {
			throw new IllegalStateException("stubserver: cannot load seed.json", e);
		}
	}

	/** The user owning the request's key; an unknown key ends the call with 10002. */
	User user(StubServer.Req r) {
		User u = keys.get(r.opt("key", ""));
		if (u == null)
			throw new StubServer.NoKey();
		return u;
	}

	User byPhone(String phone) {
		for (User u : users.values())
			if (u.phone.equals(phone))
				return u;
		return null;
	}

	User addUser(String phone, String passwd) {
		User u = new User();
		u.id = nextUser++;
		u.account = 100000 + u.id;
		u.phone = phone;
		u.passwd = passwd;
		u.key = UUID.randomUUID().toString().replace("-", "");
		users.put(u.id, u);
		keys.put(u.key, u);
		return u;
	}

	/** The full user object the app keeps (U). */
	static JSONObject u(User u) {
		return StubServer.obj("id", u.id, "account", u.account, "nickName", u.nickName, "headImg", u.headImg,
				"gender", u.gender, "key", u.key);
	}

	/** The public user object (P). */
	static JSONObject p(User u) {
		return StubServer.obj("id", u.id, "account", u.account, "nickName", u.nickName, "headImg", u.headImg);
	}

	static boolean validPhone(String phone) {
		return phone.matches("1\\d{10}");
	}

	/** Makes and keeps a 6-digit code and prints it, as there is no SMS gateway. */
	Code newCode(String phone, String kind) {
		Code c = new Code();
		c.id = nextCode++;
		c.phone = phone;
		c.kind = kind;
		c.code = String.format("%06d", random.nextInt(1000000));
		codes.put(c.id, c);
		System.out.println("[stubserver] check code for " + phone + " (" + kind + ", codeId " + c.id + "): " + c.code);
		return c;
	}

	/** The kept code matching the request's codeId, code and the phone, or null. */
	Code code(StubServer.Req r, String phone, String kind) {
		Code c = codes.get(Integer.parseInt(r.opt("codeId", "-1").trim()));
		return c != null && c.kind.equals(kind) && c.phone.equals(phone) && c.code.equals(r.opt("code", "").trim())
				? c : null;
	}

	String lastCode(String phone) {
		String last = null;
		for (Code c : codes.values())
			if (c.phone.equals(phone))
				last = c.code;
		return last;
	}

	Map<Integer, String> friendsOf(int userId) {
		return friends.computeIfAbsent(userId, x -> new LinkedHashMap<>());
	}

	void putFile(String dir, String name, byte[] data) {
		files.computeIfAbsent(dir, x -> new HashMap<>()).put(name, data);
	}

	byte[] file(String dir, String name) {
		Map<String, byte[]> d = files.get(dir);
		return d == null ? null : d.get(name);
	}

	/** A new plain file name keeping the uploaded file's extension, e.g. h3_7.jpg. */
	String fileName(String prefix, String original) {
		String ext = "png";
		int dot = original == null ? -1 : original.lastIndexOf('.');
		if (dot >= 0 && original.substring(dot + 1).matches("[A-Za-z0-9]{1,5}"))
			ext = original.substring(dot + 1).toLowerCase();
		return prefix + "_" + nextFile++ + "." + ext;
	}

	/** A small solid-colour PNG (64x48, RGB). */
	static byte[] png(int rgb) throws IOException {
		int w = 64, h = 48;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			for (int y = 0; y < h; y++) {
				z.write(0);
				for (int x = 0; x < w; x++) {
					z.write(rgb >> 16 & 0xff);
					z.write(rgb >> 8 & 0xff);
					z.write(rgb & 0xff);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(out);
		o.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream i = new DataOutputStream(ihdr);
		i.writeInt(w);
		i.writeInt(h);
		i.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(o, "IHDR", ihdr.toByteArray());
		chunk(o, "IDAT", raw.toByteArray());
		chunk(o, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		o.writeInt(data.length);
		o.write(t);
		o.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		o.writeInt((int) crc.getValue());
	}
}
