/*
 * Robolectric tests that run the account screens against the server replacement started in setUp.
 * Each test builds activities, types and clicks, and waits with TestSupport.waitFor or answered
 * until the background requests are handled. It then checks the toasts, the screen text, the
 * account saved in AppPreferences and, through serverLogin, which phone and password pairs the
 * server now accepts. Every user gets a fresh number from newPhone, so the tests never clash on
 * the shared server. Screens opened for a result are built by hand from the recorded intent, and
 * their result is handed back the same way.
 */
package com.qz.liang.toumaps.account;

import static com.qz.liang.toumaps.TestSupport.answered;
import static com.qz.liang.toumaps.account.AccountScreens.click;
import static com.qz.liang.toumaps.account.AccountScreens.next;
import static com.qz.liang.toumaps.account.AccountScreens.openMenu;
import static com.qz.liang.toumaps.account.AccountScreens.serverLogin;
import static com.qz.liang.toumaps.account.AccountScreens.signUp;
import static com.qz.liang.toumaps.account.AccountScreens.text;
import static com.qz.liang.toumaps.account.AccountScreens.toast;
import static com.qz.liang.toumaps.account.AccountScreens.type;
import static com.qz.liang.toumaps.account.AccountScreens.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.TestSupport;
import com.qz.liang.toumaps.activity.HomePageFuncActivity;
import com.qz.liang.toumaps.activity.account.AccountActivity;
import com.qz.liang.toumaps.activity.account.CompleteRegActivity;
import com.qz.liang.toumaps.activity.account.ForgetPasswdActivity;
import com.qz.liang.toumaps.activity.account.LoginActivity;
import com.qz.liang.toumaps.activity.account.ModifyPasswdActivity;
import com.qz.liang.toumaps.activity.account.ModifyPhoneActivity;
import com.qz.liang.toumaps.activity.account.RegisterActivity;
import com.qz.liang.toumaps.activity.travel.MapActivity;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.util.TempFileManager;
import com.qz.liang.toumaps.util.http.HttpPoster;
import com.qz.liang.toumaps.util.timer.CountdownTimer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stubserver.StubServer;

/** Register, profile, log in, forgotten password, password and phone changes, account screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private Application app;

	/**
	 * On the first call for each new Application, startServer also waits for the requests a
	 * previous test left running and drops their queued messages. It then points the
	 * toumaps.server property at the server.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	private String str(int id) {
		return app.getString(id);
	}

	@Test
	public void registerCountsDownAndOpensTheProfileScreen() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.btn_reg);
		// The login screen started the register screen for a result. Building RegisterActivity
		// from that recorded intent lets its result be routed back to the login screen later on.
		IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();
		String phone = TestSupport.newPhone();
		type(register, R.id.et_phone, phone);
		click(register, R.id.btn_code);
		String format = str(R.string.back_wrok_count);
		// Right after the click the button shows the back_wrok_count format with {sec} set to 60;
		// waiting for 59 proves the countdown ticks while the main looper runs.
		assertEquals(format.replace("{sec}", "60"), text(register, R.id.btn_code));
		TestSupport.waitFor("the countdown", () -> text(register, R.id.btn_code).equals(format.replace("{sec}", "59")));
		// Waits for the check-code request to be answered, so that StubServer.checkCode has a code
		// for this phone.
		answered();
		type(register, R.id.et_code, StubServer.checkCode(phone));
		type(register, R.id.et_passwd, "abc123");
		type(register, R.id.et_con_passwd, "abc123");
		click(register, R.id.btn_submit);
		TestSupport.waitFor("registered", register::isFinishing);
		assertEquals(str(R.string.register_success), toast());

		// Robolectric does not deliver activity results on its own. The register screen's code and
		// intent are passed to the login screen, which is then expected to open the profile screen
		// and finish itself.
		shadowOf(login).receiveResult(started.intent, shadowOf(register).getResultCode(),
				shadowOf(register).getResultIntent());
		CompleteRegActivity profile = next(login, CompleteRegActivity.class);
		assertTrue(login.isFinishing());
		assertEquals(str(R.string.complete_reg), text(profile, R.id.tvTitle));
		// The server must accept the password chosen at registration, and the stored account must
		// carry the same key the server issued.
		UserInfo user = serverLogin(phone, "abc123");
		assertEquals(user.getKey(), new AppPreferences(app).getAccount().getKey());
	}

	/** The check-code countdown: a tick handled late still shows the seconds it was sent with. */
	@Test
	public void aLateCountdownTickKeepsItsOwnValue() throws Exception {
		List<Integer> ticks = new ArrayList<>();
		CountdownTimer timer = new CountdownTimer(2, 1);
		timer.setListener((t, start, remain) -> ticks.add(remain));
		timer.start();
		// Joining the timer thread before idling the looper means every tick is posted before any
		// is handled. The expected [1, 0] shows each message carries the seconds it was sent with,
		// not a value read when it runs.
		timer.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(1, 0), ticks);
	}

	@Test
	public void profileEditSavesPresetHeadNicknameAndGender() throws Exception {
		String phone = TestSupport.newPhone();
		TestSupport.login(signUp(phone, "旧名"));
		ActivityController<AccountActivity> account = Robolectric.buildActivity(AccountActivity.class).setup();
		click(account.get(), R.id.item_edit_info);
		CompleteRegActivity profile = next(account.get(), CompleteRegActivity.class);
		assertEquals("旧名", text(profile, R.id.et_nick_name));
		// Picks a preset head image; the download check below then proves an image was uploaded
		// under the returned name.
		click(profile, R.id.ivPre_3);
		type(profile, R.id.et_nick_name, "新名");
		click(profile, R.id.female);
		click(profile, R.id.btn_submit);
		TestSupport.waitFor("saved", profile::isFinishing);
		assertEquals(str(R.string.save_success), toast());

		UserInfo saved = serverLogin(phone, "123456");
		assertEquals("新名", saved.getNickName());
		// Choosing the female option must be stored as gender 2.
		assertEquals(2, saved.getGender());
		assertNotNull(new HttpPoster().get(TestSupport.startServer() + "/qz/uploadFile/userHeadImg/" + saved.getHeadImg()));
		// Pausing and resuming the account screen makes the new nickname come from its refresh on
		// resume, not from its first setup.
		account.pause().resume();
		assertEquals("新名", text(account.get(), R.id.tv_nick_name));
	}

	@Test
	public void albumPickAndCameraShotBecomeTheHeadImage() throws Exception {
		String phone = TestSupport.newPhone();
		TestSupport.login(signUp(phone, "相册"));
		byte[] png;
		// Real PNG bytes from the assets are served for the picked content Uri, so the screen's
		// read of the chosen image gets a decodable picture.
		try (InputStream in = app.getAssets().open("preHeadImgs/pre_head_2.png")) {
			png = in.readAllBytes();
		}
		Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png));

		CompleteRegActivity profile = Robolectric.buildActivity(CompleteRegActivity.class).setup().get();
		click(profile, R.id.ivAlubms);
		IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// The picker's reply carries the picked Uri as its data, the way a document picker returns
		// its choice.
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		click(profile, R.id.btn_submit);
		TestSupport.waitFor("saved", profile::isFinishing);
		String albumHead = serverLogin(phone, "123456").getHeadImg();
		// A non-empty head image name shows the album picture was uploaded.
		assertNotEquals("", albumHead);

		// The camera button itself cannot run here: starting IMAGE_CAPTURE with a file:// output makes
		// the framework ask MediaStore to scan the file, which Robolectric's media provider does not
		// answer. The shot's result (request 129, the file at getTempHeadFile) is handed back instead.
		CompleteRegActivity again = Robolectric.buildActivity(CompleteRegActivity.class).setup().get();
		Files.write(TempFileManager.getTempHeadFile().toPath(), png);
		shadowOf(again).callOnActivityResult(129, Activity.RESULT_OK, null);
		click(again, R.id.btn_submit);
		TestSupport.waitFor("saved", again::isFinishing);
		String cameraHead = serverLogin(phone, "123456").getHeadImg();
		assertNotEquals("", cameraHead);
		// A different name shows the camera shot was uploaded as a new image rather than reusing
		// the album one.
		assertNotEquals(albumHead, cameraHead);
	}

	@Test
	public void loginFromTheHomeMenuShowsTheUser() throws Exception {
		String phone = TestSupport.newPhone();
		signUp(phone, "小明");
		ActivityController<HomePageFuncActivity> home = Robolectric.buildActivity(HomePageFuncActivity.class).setup();
		openMenu(home.get());
		click(home.get(), R.id.btn_user);
		LoginActivity login = next(home.get(), LoginActivity.class);
		type(login, R.id.et_phone, phone);
		// A wrong password first: it must show login_err and must leave no account saved.
		type(login, R.id.et_passwd, "654321");
		click(login, R.id.btn_login);
		waitToast(str(R.string.login_err));
		assertNull(new AppPreferences(app).getAccount());

		type(login, R.id.et_passwd, "123456");
		click(login, R.id.btn_login);
		TestSupport.waitFor("logged in", login::isFinishing);
		// The welcome toast is login_welcome followed by a comma and the nickname.
		assertEquals(str(R.string.login_welcome) + ",小明", toast());
		home.pause().resume();
		// After resuming, the home screen names the user through label_cur_user, and the login
		// button is hidden.
		assertEquals(str(R.string.label_cur_user).replace("{user}", "小明"), text(home.get(), R.id.tv_usre_name));
		assertEquals(View.GONE, home.get().findViewById(R.id.btn_user).getVisibility());
	}

	@Test
	public void forgottenPasswordIsResetWithACheckCode() throws Exception {
		String phone = TestSupport.newPhone();
		signUp(phone, "忘记");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.btn_froget_passwd);
		ForgetPasswdActivity forget = next(login, ForgetPasswdActivity.class);
		type(forget, R.id.et_phone, phone);
		click(forget, R.id.btn_code);
		answered();
		type(forget, R.id.et_code, StubServer.checkCode(phone));
		type(forget, R.id.et_passwd, "newpw1");
		type(forget, R.id.et_con_passwd, "newpw1");
		click(forget, R.id.btn_submit);
		TestSupport.waitFor("reset", forget::isFinishing);
		assertEquals(str(R.string.msg_reset_passwd_success), toast());

		// The login screen is still open under the reset screen, so it is reused to log in with
		// the new password.
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_passwd, "newpw1");
		click(login, R.id.btn_login);
		TestSupport.waitFor("logged in", login::isFinishing);
		// The saved account's nickname proves that the login with the reset password succeeded.
		assertEquals("忘记", new AppPreferences(app).getAccount().getNickName());
	}

	@Test
	public void passwordIsChangedFromTheAccountScreen() throws Exception {
		String phone = TestSupport.newPhone();
		TestSupport.login(signUp(phone, "改密"));
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		click(account, R.id.item_modify_passwd);
		ModifyPasswdActivity modify = next(account, ModifyPasswdActivity.class);
		type(modify, R.id.et_old, "123456");
		type(modify, R.id.et_new, "654321");
		type(modify, R.id.et_con_passwd, "654321");
		click(modify, R.id.btn_submit);
		TestSupport.waitFor("changed", modify::isFinishing);
		assertEquals(str(R.string.msg_modify_passwd_success), toast());
		assertNotNull(serverLogin(phone, "654321"));
		// The old password must fail from now on; serverLogin gives null for a failed login here.
		assertNull(serverLogin(phone, "123456"));
	}

	@Test
	public void phoneIsChangedFromTheAccountScreen() throws Exception {
		String phone = TestSupport.newPhone();
		TestSupport.login(signUp(phone, "换号"));
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		click(account, R.id.item_modify_phone);
		ModifyPhoneActivity modify = next(account, ModifyPhoneActivity.class);
		String newPhone = TestSupport.newPhone();
		type(modify, R.id.et_phone, newPhone);
		click(modify, R.id.btn_code);
		answered();
		type(modify, R.id.et_code, StubServer.checkCode(newPhone));
		type(modify, R.id.et_passwd, "123456");
		click(modify, R.id.btn_submit);
		TestSupport.waitFor("changed", modify::isFinishing);
		// The phone screen reports success with the same string as the password screen.
		assertEquals(str(R.string.msg_modify_passwd_success), toast());
		assertEquals("换号", serverLogin(newPhone, "123456").getNickName());
		// After the change, the old number no longer logs in.
		assertNull(serverLogin(phone, "123456"));
	}

	@Test
	public void accountScreenOpensFromTheHomeMenuAndTheMap() throws Exception {
		UserInfo user = TestSupport.login(TestSupport.newUser("帐号"));
		HomePageFuncActivity home = Robolectric.buildActivity(HomePageFuncActivity.class).setup().get();
		openMenu(home);
		click(home, R.id.item_account);
		AccountActivity account = next(home, AccountActivity.class);
		assertEquals("帐号", text(account, R.id.tv_nick_name));
		// The account row shows the user's account number as its decimal text.
		assertEquals(String.valueOf(user.getAccount()), text(account, R.id.tv_account));

		MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		ViewGroup satellite = (ViewGroup) map.findViewById(R.id.satelliteMenu);
		// Clicks the last item of the satellite menu and then the one before it; the account
		// screen is expected to be the next activity the map starts.
		int n = satellite.getChildCount();
		satellite.getChildAt(n - 1).performClick();
		satellite.getChildAt(n - 2).performClick();
		next(map, AccountActivity.class);
	}
}
