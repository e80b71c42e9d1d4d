package com.qz.liang.toumaps.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.TestSupport;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.util.PasswdEncoder;
import com.qz.liang.toumaps.widget.menu.HomePageMenuView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Helpers of the account tests: typing, clicking, the app's custom toast, users with a known phone. */
class AccountScreens {

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of the latest toast (ToastUtil puts it in a custom view), or null. */
	static String toast() {
		return TestSupport.toast();
	}

	static void waitToast(String expected) {
		TestSupport.waitFor("toast " + expected, () -> expected.equals(toast()));
	}

	/** Opens the home page's side menu, as btn_menu does (after any slide has ended). */
	static void openMenu(Activity home) {
		HomePageMenuView menu = (HomePageMenuView) home.findViewById(R.id.home_menu);
		TestSupport.waitFor("menu hidden", () -> !menu.isShow());
		click(home, R.id.btn_menu);
		TestSupport.waitFor("menu shown", menu::isShow);
	}

	/** Starts the activity the given one started (it must be of the given class). */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Registers a user with the phone (password "123456") and the nickname on the server. */
	static UserInfo signUp(String phone, String nickName) throws Exception {
		JSONObject code = (JSONObject) TestSupport.post("account/getRegCheckCode", "phone", phone);
		JSONObject user = (JSONObject) TestSupport.post("account/register", "phone", phone, "code",
				StubServer.checkCode(phone), "codeId", String.valueOf(code.getInt("id")), "passwd",
				PasswdEncoder.encode("123456"));
		return UserInfo.fromJsonObject((JSONObject) TestSupport.post("account/edit", "key", user.getString("key"),
				"nickName", nickName, "changeImg", "0", "gen", "0"));
	}

	/** The user the server logs in with the phone and password, or null. */
	static UserInfo serverLogin(String phone, String passwd) throws Exception {
		JSONObject body = (JSONObject) TestSupport.post("account/login", "phone", phone, "passwd",
				PasswdEncoder.encode(passwd), "key", "");
		return body.has("key") ? UserInfo.fromJsonObject(body) : null;
	}
}
