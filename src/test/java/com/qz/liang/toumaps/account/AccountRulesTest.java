/*
 * Robolectric tests of the account screens' input rules and their server error replies. The submit
 * helper types pairs of field id and text, taps a button and waits for a new toast with the
 * expected string. The tests cover checks made on the screen before any request, and server
 * rejections of a wrong code, a phone already taken or unknown, a wrong password and a key the
 * server does not know. After the rejections, serverLogin confirms the original password still
 * works, so a failed attempt leaves the account unchanged.
 */
package com.qz.liang.toumaps.account;

import static com.qz.liang.toumaps.TestSupport.answered;
import static com.qz.liang.toumaps.account.AccountScreens.click;
import static com.qz.liang.toumaps.account.AccountScreens.serverLogin;
import static com.qz.liang.toumaps.account.AccountScreens.signUp;
import static com.qz.liang.toumaps.account.AccountScreens.text;
import static com.qz.liang.toumaps.account.AccountScreens.toast;
import static com.qz.liang.toumaps.account.AccountScreens.type;
import static com.qz.liang.toumaps.account.AccountScreens.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.TestSupport;
import com.qz.liang.toumaps.activity.account.AccountActivity;
import com.qz.liang.toumaps.activity.account.CompleteRegActivity;
import com.qz.liang.toumaps.activity.account.ForgetPasswdActivity;
import com.qz.liang.toumaps.activity.account.LoginActivity;
import com.qz.liang.toumaps.activity.account.ModifyPasswdActivity;
import com.qz.liang.toumaps.activity.account.ModifyPhoneActivity;
import com.qz.liang.toumaps.activity.account.RegisterActivity;
import com.qz.liang.toumaps.activity.sys.FeedBackActivity;
import com.qz.liang.toumaps.entity.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The rules and error paths of the account screens (empty fields, mismatches, wrong codes, 10002). */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	private String str(int id) {
		return app.getString(id);
	}

	/**
	 * setup takes the activity through create, start and resume to a visible screen, where its
	 * checks on the saved account run.
	 */
	private static <T extends Activity> T open(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	/** Types the values into the fields (id, text, id, text...), taps the button and waits for the message. */
	private void submit(Activity a, int button, int message, Object... fields) {
		// fields alternate an Integer id and its String text. An odd count fails with an index
		// error, and a wrong type fails with a cast error.
		for (int i = 0; i < fields.length; i += 2)
			type(a, (Integer) fields[i], (String) fields[i + 1]);
		// Counting toasts before the click stops a matching toast left over from an earlier step
		// from ending the wait early.
		int shown = ShadowToast.shownToastCount();
		click(a, button);
		TestSupport.waitFor(str(message), () -> ShadowToast.shownToastCount() > shown && str(message).equals(toast()));
	}

	@Test
	public void emptyFieldsAndMismatchedPasswordsStopOnTheScreen() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		// Typed text stays in the fields between calls. Each step adds one field, so each tap
		// stops at the next rule: first the missing phone, then the missing password.
		submit(login, R.id.btn_login, R.string.hint_phone);
		submit(login, R.id.btn_login, R.string.hint_passwd, R.id.et_phone, "13812345678");

		RegisterActivity register = open(RegisterActivity.class);
		// A 7-digit phone fails phone_num_err before any code is requested. The following steps
		// then fill the code, password and mismatched confirmation one at a time.
		submit(register, R.id.btn_code, R.string.phone_num_err, R.id.et_phone, "1381234");
		submit(register, R.id.btn_submit, R.string.hint_check_code, R.id.et_phone, "13812345678");
		submit(register, R.id.btn_submit, R.string.hint_check_repeat_passwd, R.id.et_code, "123456", R.id.et_passwd,
				"abc123");
		submit(register, R.id.btn_submit, R.string.con_passwd_err, R.id.et_con_passwd, "abc124");

		ForgetPasswdActivity forget = open(ForgetPasswdActivity.class);
		submit(forget, R.id.btn_submit, R.string.con_passwd_err, R.id.et_phone, "13812345678", R.id.et_code, "123456",
				R.id.et_passwd, "abc123", R.id.et_con_passwd, "abc124");

		// The change screens need a logged-in account, so a user is signed up and saved only at
		// this point.
		String phone = TestSupport.newPhone();
		TestSupport.login(signUp(phone, "规则"));
		ModifyPasswdActivity modify = open(ModifyPasswdActivity.class);
		submit(modify, R.id.btn_submit, R.string.hint_new_passwd_confirm, R.id.et_old, "123456", R.id.et_new, "654321");
		submit(modify, R.id.btn_submit, R.string.con_passwd_err, R.id.et_con_passwd, "654320");
		ModifyPhoneActivity modifyPhone = open(ModifyPhoneActivity.class);
		submit(modifyPhone, R.id.btn_submit, R.string.hint_check_code, R.id.et_phone, TestSupport.newPhone());

		FeedBackActivity feedback = open(FeedBackActivity.class);
		// An empty feedback box shows its message right after the tap, without a wait.
		click(feedback, R.id.btn_submit);
		assertEquals("请输入您宝贵的意见", toast());
		answered();
		assertNotNull(serverLogin(phone, "123456"));
	}

	@Test
	public void registerAndResetRejectWrongCodesAndPhones() throws Exception {
		String phone = TestSupport.newPhone();
		signUp(phone, "已注册");
		RegisterActivity register = open(RegisterActivity.class);
		type(register, R.id.et_phone, phone);
		click(register, R.id.btn_code);
		// The server's reply for a phone that is already registered is shown as is, and the button
		// goes back to get_check_code instead of counting down.
		waitToast("该手机号已注册");
		assertEquals(str(R.string.get_check_code), text(register, R.id.btn_code));

		String fresh = TestSupport.newPhone();
		type(register, R.id.et_phone, fresh);
		click(register, R.id.btn_code);
		answered();
		// A code that differs from the one the server sent must give check_code_err, with both
		// passwords matching so only the code is wrong.
		submit(register, R.id.btn_submit, R.string.check_code_err, R.id.et_code, wrong(StubServer.checkCode(fresh)),
				R.id.et_passwd, "abc123", R.id.et_con_passwd, "abc123");

		ForgetPasswdActivity forget = open(ForgetPasswdActivity.class);
		type(forget, R.id.et_phone, TestSupport.newPhone());
		click(forget, R.id.btn_code);
		// Asking the reset screen for a code to a number that was never registered must give
		// phone_not_exist and reset the button.
		waitToast(str(R.string.phone_not_exist));
		assertEquals(str(R.string.get_check_code), text(forget, R.id.btn_code));
		type(forget, R.id.et_phone, phone);
		click(forget, R.id.btn_code);
		answered();
		submit(forget, R.id.btn_submit, R.string.check_code_err, R.id.et_code, wrong(StubServer.checkCode(phone)),
				R.id.et_passwd, "abc123", R.id.et_con_passwd, "abc123");
		// The rejected reset left the first password working.
		assertNotNull(serverLogin(phone, "123456"));
	}

	@Test
	public void passwordAndPhoneChangesRejectWrongPasswordsAndCodes() throws Exception {
		String phone = TestSupport.newPhone();
		TestSupport.login(signUp(phone, "改错"));
		ModifyPasswdActivity modify = open(ModifyPasswdActivity.class);
		submit(modify, R.id.btn_submit, R.string.msg_old_passwd_err, R.id.et_old, "000000", R.id.et_new, "654321",
				R.id.et_con_passwd, "654321");

		ModifyPhoneActivity modifyPhone = open(ModifyPhoneActivity.class);
		String newPhone = TestSupport.newPhone();
		type(modifyPhone, R.id.et_phone, newPhone);
		click(modifyPhone, R.id.btn_code);
		answered();
		String code = StubServer.checkCode(newPhone);
		// The wrong code is sent first; the right code with the wrong password must then give
		// msg_passwd_err.
		submit(modifyPhone, R.id.btn_submit, R.string.check_code_err, R.id.et_code, wrong(code), R.id.et_passwd, "123456");
		submit(modifyPhone, R.id.btn_submit, R.string.msg_passwd_err, R.id.et_code, code, R.id.et_passwd, "000000");
		assertNotNull(serverLogin(phone, "123456"));
	}

	@Test
	public void anUnknownKeyAsksToLogInAgain() throws Exception {
		// A saved account whose key the server never issued; each screen's request must bring back
		// the msg_relogin message.
		UserInfo stale = new UserInfo(1, 100001, "过期", "", 1, "no-such-key");
		TestSupport.login(stale);
		ModifyPasswdActivity modify = open(ModifyPasswdActivity.class);
		submit(modify, R.id.btn_submit, R.string.msg_relogin, R.id.et_old, "123456", R.id.et_new, "654321",
				R.id.et_con_passwd, "654321");

		ModifyPhoneActivity modifyPhone = open(ModifyPhoneActivity.class);
		submit(modifyPhone, R.id.btn_submit, R.string.msg_relogin, R.id.et_phone, TestSupport.newPhone(), R.id.et_code,
				"123456", R.id.et_passwd, "123456");

		CompleteRegActivity profile = open(CompleteRegActivity.class);
		// The profile screen is submitted with no fields typed, and the unknown key alone must
		// produce msg_relogin.
		submit(profile, R.id.btn_submit, R.string.msg_relogin);
	}

	@Test
	public void accountScreensCloseWithoutAnAccount() {
		for (Class<? extends Activity> cls : new Class[] { ModifyPasswdActivity.class, ModifyPhoneActivity.class,
				CompleteRegActivity.class, AccountActivity.class }) {
			// With no saved account, each of these screens finishes during setup.
			assertTrue(cls.getSimpleName(), open(cls).isFinishing());
		}
		// There are four screens but three toasts: one screen closes without showing one, and the
		// latest toast is msg_relogin.
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals(str(R.string.msg_relogin), toast());
	}

	/** A check code that differs from the given one. */
	private static String wrong(String code) {
		// Example: "482913" gives "000000", and "000000" gives "111111", so the result never
		// equals the input.
		return code.equals("000000") ? "111111" : "000000";
	}
}
