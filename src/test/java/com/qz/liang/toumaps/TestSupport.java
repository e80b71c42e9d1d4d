package com.qz.liang.toumaps;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.util.PasswdEncoder;
import com.qz.liang.toumaps.util.http.HttpPoster;
import com.qz.liang.toumaps.util.http.HttpTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Starts the server replacement once and points the app at it, and waits for the app's
 * background work while running the main looper.
 */
public class TestSupport {

	private static String baseUrl = null;
	private static int phoneSeq = 0;
	private static Object settledFor = null;

	public static synchronized String startServer() throws Exception {
		if (settledFor != RuntimeEnvironment.getApplication()) {
			settledFor = RuntimeEnvironment.getApplication();
			settle();
		}
		if (baseUrl == null)
			baseUrl = StubServer.start(0);
		System.setProperty("toumaps.server", baseUrl);
		return baseUrl;
	}

	/**
	 * Once a test (a new Application): lets the requests a previous test left in flight finish and drops what the app's handlers
	 * still have queued: it is meant for that test's screens.
	 */
	private static void settle() throws Exception {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof HttpTask || t.getClass().getName().endsWith(".TaskThread"))
				t.join(5000);
		Field head = MessageQueue.class.getDeclaredField("mMessages"), next = Message.class.getDeclaredField("next");
		head.setAccessible(true);
		next.setAccessible(true);
		List<Handler> stale = new ArrayList<Handler>();
		MessageQueue queue = Looper.getMainLooper().getQueue();
		synchronized (queue) {
			for (Message m = (Message) head.get(queue); m != null; m = (Message) next.get(m))
				if (m.getTarget() != null && m.getTarget().getClass().getName().startsWith("com.qz.liang.toumaps."))
					stale.add(m.getTarget());
		}
		for (Handler h : stale)
			h.removeCallbacksAndMessages(null);
	}

	/** Waits until no request of the app is on its way, and its answers are handled. */
	public static void answered() {
		waitFor("the app's requests answered", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t instanceof HttpTask && t.isAlive()));
		waitFor("idle", () -> true);
	}

	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for " + what);
	}

	/** The text of the latest toast: ToastUtil's custom view, or a plain toast's text; null if none. */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null)
			return null;
		if (t.getView() != null && t.getView().findViewById(R.id.tvText) != null)
			return ((TextView) t.getView().findViewById(R.id.tvText)).getText().toString();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks the first view under root that shows exactly the text; false if there is none. */
	public static boolean clickText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root.performClick();
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				if (clickText(((ViewGroup) root).getChildAt(i), text))
					return true;
		return false;
	}

	/** The screen the caller opened for a result is cancelled with no result intent, as the system does. */
	public static void cancelled(Activity caller) {
		Intent req = shadowOf(caller).getNextStartedActivityForResult().intent;
		shadowOf(caller).receiveResult(req, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sends a push message of the type to the app as the push service does, and runs it. */
	public static void push(UserInfo to, int type, JSONObject msg) throws Exception {
		Intent intent = new Intent("com.baidu.android.pushservice.action.MESSAGE");
		intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		intent.putExtra("message_string", new JSONObject().put("userId", to.getId()).put("type", type)
				.put("msg", msg).toString());
		intent.putExtra("extra_extra_custom_content", "");
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Posts a form to the server replacement (pairs of names and values) and returns the reply's body. */
	public static Object post(String tail, String... nameValues) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < nameValues.length; i += 2)
			params.add(new BasicNameValuePair(nameValues[i], nameValues[i + 1]));
		return new JSONObject(new HttpPoster().post(startServer() + "/qz/phone/" + tail, params)).get("body");
	}

	/** A new phone number, unused on the server. */
	public static String newPhone() {
		return String.valueOf(13800000000L + (++phoneSeq));
	}

	/** Registers a user on the server with the password "123456" and the given nickname. */
	public static UserInfo newUser(String nickName) throws Exception {
		String phone = newPhone();
		JSONObject code = (JSONObject) post("account/getRegCheckCode", "phone", phone);
		JSONObject user = (JSONObject) post("account/register", "phone", phone, "code", StubServer.checkCode(phone),
				"codeId", String.valueOf(code.getInt("id")), "passwd", PasswdEncoder.encode("123456"));
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("key", user.getString("key")));
		params.add(new BasicNameValuePair("nickName", nickName));
		params.add(new BasicNameValuePair("changeImg", "0"));
		params.add(new BasicNameValuePair("gen", "1"));
		String reply = new HttpPoster().postFile(startServer() + "/qz/phone/account/edit", params, new ArrayList());
		return UserInfo.fromJsonObject(new JSONObject(reply).getJSONObject("body"));
	}

	/** Saves the user as the logged-in account, as LoginActivity does. */
	public static UserInfo login(UserInfo user) {
		new AppPreferences(RuntimeEnvironment.getApplication()).saveAccount(user);
		return user;
	}

	/** Makes two users friends on the server: a asks, b agrees. */
	public static void makeFriends(UserInfo a, UserInfo b) throws Exception {
		post("friend/reqAddFriend", "key", a.getKey(), "friendId", String.valueOf(b.getId()), "msg", "hi");
		JSONArray requests = (JSONArray) post("friend/getFriendReqList", "key", b.getKey());
		post("friend/agreeFriendReq", "key", b.getKey(), "id", String.valueOf(requests.getJSONObject(0).getInt("id")));
	}
}
