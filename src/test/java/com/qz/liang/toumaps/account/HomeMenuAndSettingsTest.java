/*
 * Drives the home screen under Robolectric against the server started in setUp. The tests cover
 * the side menu's items for a guest and for a logged-in user, the QR popup, the settings screen's
 * about, feedback and logout paths, and the error report and update prompt at start. Each test
 * builds HomePageFuncActivity, opens the menu through AccountScreens.openMenu and follows started
 * intents with next. TestSupport.waitFor covers replies that arrive later. The login made by
 * TestSupport.login is saved in AppPreferences, so it changes what screens show later in the same
 * test.
 */
package com.qz.liang.toumaps.account;

import static com.qz.liang.toumaps.TestSupport.answered;
import static com.qz.liang.toumaps.account.AccountScreens.click;
import static com.qz.liang.toumaps.account.AccountScreens.next;
import static com.qz.liang.toumaps.account.AccountScreens.openMenu;
import static com.qz.liang.toumaps.account.AccountScreens.text;
import static com.qz.liang.toumaps.account.AccountScreens.toast;
import static com.qz.liang.toumaps.account.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.TestSupport;
import com.qz.liang.toumaps.activity.HomePageFuncActivity;
import com.qz.liang.toumaps.activity.scenic.ScenicListActivity;
import com.qz.liang.toumaps.activity.sys.AboutActivity;
import com.qz.liang.toumaps.activity.sys.FeedBackActivity;
import com.qz.liang.toumaps.activity.sys.SysSettingActivity;
import com.qz.liang.toumaps.business.support.ErrorCache;
import com.qz.liang.toumaps.business.support.ErrorReporter;
import com.qz.liang.toumaps.business.support.UpdateChecker;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.entity.contact.Friend;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.util.im.ImHelper;
import com.qz.liang.toumaps.widget.button.HomePageIndexButton;
import com.yuntongxun.ecsdk.ECDevice;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Settings, the home menu and its QR popup, the update check and error report at start. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuAndSettingsTest {

	/**
	 * Application context used for strings, preferences and the application shadow; set again
	 * before each test.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Every test posts to this server, so it is started before each one; only the start-up
		// test uses the base address it returns.
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void settingsShowAboutSendFeedbackAndLogOut() throws Exception {
		// Logs in a fresh user; the cached friend saved next gives logout something to clear,
		// which the later isEmpty check relies on.
		UserInfo user = TestSupport.login(TestSupport.newUser("设置"));
		AppPreferences prefs = new AppPreferences(app);
		prefs.saveFriends(Arrays.asList(new Friend(9, 100009, "13900000009", "友", 1, "", "")));
		// setup() drives create, start and resume, so the screen has read the saved account before
		// the menu opens.
		ActivityController<HomePageFuncActivity> home = Robolectric.buildActivity(HomePageFuncActivity.class).setup();
		openMenu(home.get());
		click(home.get(), R.id.item_sys_setting);
		SysSettingActivity settings = next(home.get(), SysSettingActivity.class);
		// IM sign-in finishes later; waiting until the session id built from the user's id equals
		// the one ECDevice reports makes sure the sign-out check later starts from a signed-in
		// state.
		TestSupport.waitFor("IM signed in", () -> ImHelper.buildSessionId(user.getId()).equals(imSession()));

		click(settings, R.id.item_about);
		AboutActivity about = next(settings, AboutActivity.class);
		assertEquals(app.getString(R.string.app_name), text(about, R.id.tv_app_name));
		// Only checks that the version text contains "1.0", so any version with that substring
		// passes.
		assertTrue(text(about, R.id.tv_version).contains("1.0"));

		click(settings, R.id.item_feed_back);
		FeedBackActivity feedback = next(settings, FeedBackActivity.class);
		type(feedback, R.id.et_content, "很好用");
		click(feedback, R.id.btn_submit);
		// The screen finishes once the submit reply is handled, so isFinishing marks the point at
		// which the toast can be read.
		TestSupport.waitFor("feedback sent", feedback::isFinishing);
		assertEquals("感谢您宝贵的意见!", toast());

		// The account and the friend cache are checked straight after the click, while IM sign-out
		// needs a wait.
		click(settings, R.id.item_logout);
		assertNull(prefs.getAccount());
		assertTrue(prefs.getFriends().isEmpty());
		TestSupport.waitFor("IM signed out", () -> imSession() == null);
		// Pausing and resuming makes the home screen re-read the account, so the menu shows the
		// login button again and hides the greeting.
		home.pause().resume();
		assertEquals(View.VISIBLE, home.get().findViewById(R.id.btn_user).getVisibility());
		assertEquals(View.GONE, home.get().findViewById(R.id.tv_usre_name).getVisibility());
	}

	/** The account the IM stand-in is signed in as. */
	private static String imSession() {
		// Calls ECDevice's static getSelf by reflection; null means no IM account is signed in.
		return ReflectionHelpers.callStaticMethod(ECDevice.class, "getSelf");
	}

	@Test
	public void homeMenuItemsAndTheQrPopup() throws Exception {
		// Built before any login, so the first checks see the guest menu with the QR item hidden.
		ActivityController<HomePageFuncActivity> controller = Robolectric.buildActivity(HomePageFuncActivity.class).setup();
		HomePageFuncActivity home = controller.get();
		openMenu(home);
		assertEquals(View.VISIBLE, home.findViewById(R.id.btn_user).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.item_my_qr).getVisibility());

		UserInfo user = TestSupport.login(TestSupport.newUser("菜单$1"));
		// The login happens after the screen exists and only shows after a resume, which refreshes
		// the greeting and reveals the QR item.
		controller.pause().resume();
		// The nickname contains "$1", so this checks that it appears verbatim in the greeting, as
		// it would not if passed through a regex replacement string.
		assertEquals("你好，菜单$1", ((TextView) home.findViewById(R.id.tv_usre_name)).getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.item_my_qr).getVisibility());
		// The collection item opens the scenic list with the showCollection extra set to true.
		click(home, R.id.item_my_collection);
		Intent collection = shadowOf(home).getNextStartedActivity();
		assertEquals(ScenicListActivity.class.getName(), collection.getComponent().getClassName());
		assertTrue(collection.getBooleanExtra("showCollection", false));

		// openMenu waits for the menu to be hidden and any slide to end before clicking, so it can
		// be called again after an item was used.
		openMenu(home);
		click(home, R.id.item_my_plan);
		assertTrue(((HomePageIndexButton) home.findViewById(R.id.tab_plan)).isChecked());
		// The plan item switches to the plan tab and hides the map container.
		assertEquals(View.GONE, home.findViewById(R.id.home_map_con).getVisibility());

		openMenu(home);
		click(home, R.id.item_my_qr);
		// The QR popup is read back as the latest PopupWindow the application shadow recorded.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ImageView qr = (ImageView) popup.getContentView().findViewById(R.id.ivQrImg);
		Bitmap bm = ((BitmapDrawable) qr.getDrawable()).getBitmap();
		int w = bm.getWidth(), h = bm.getHeight();
		int[] px = new int[w * h];
		bm.getPixels(px, 0, w, 0, 0, w, h);
		// Transparent pixels (value 0) become opaque white so the reader sees dark modules on a
		// light ground; a pixel of 0 becomes 0xffffffff, and drawn pixels keep their colour.
		for (int i = 0; i < px.length; i++)
			px[i] = px[i] == 0 ? 0xffffffff : px[i];
		// ZXing binarises the pixel array and decodes it, and the text must equal the user's
		// client URI.
		String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))))
				.getText();
		assertEquals(user.getClientUri(), read);
	}

	@Test
	public void startUpReportsSavedErrorsAndOffersANewerVersion() throws Exception {
		// Both "busy" flags are static; a start in an earlier test whose reply never came leaves them set.
		ReflectionHelpers.setStaticField(UpdateChecker.class, "checking", false);
		// The same reset for ErrorReporter, whose flag is set directly rather than by reflection,
		// so this start reports again.
		ErrorReporter.reporting = false;
		ErrorCache cache = new ErrorCache(app);
		// The assertion below shows that an exception uncaught on a fresh thread ends up in
		// ErrorCache; join makes the check wait until the thread has died.
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("测试崩溃");
		});
		crash.start();
		crash.join();
		assertTrue(cache.readAll().contains("测试崩溃"));

		// startServer returns the server's base address; the APK URL built from it is what the
		// update dialog must open.
		String url = TestSupport.startServer() + "/download/toumaps.apk";
		// These properties make the server advertise version code 2 at that URL, which leads the
		// check at start to offer an update.
		System.setProperty("stubserver.versionCode", "2");
		System.setProperty("stubserver.versionUrl", url);
		try {
			HomePageFuncActivity home = Robolectric.buildActivity(HomePageFuncActivity.class).setup().get();
			// One start both uploads the cached errors, leaving the cache empty, and runs the
			// update check that shows the dialog.
			TestSupport.waitFor("errors reported", () -> cache.readAll().isEmpty());
			TestSupport.waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != null);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals("有新惊喜，下载更新?", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
			// The positive button leads to an ACTION_VIEW intent on the advertised URL.
			dialog.findViewById(R.id.con_pos).performClick();
			TestSupport.waitFor("download opened", () -> shadowOf(home).peekNextStartedActivity() != null);
			Intent view = shadowOf(home).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(url, view.getDataString());
		} finally {
			// Cleared in finally even when an assertion fails, so later starts see no newer
			// version.
			System.clearProperty("stubserver.versionCode");
			System.clearProperty("stubserver.versionUrl");
		}

		// With the properties cleared, a second start must add no dialog: the count is taken
		// before and compared after answered() lets the pending replies land.
		int shown = ShadowDialog.getShownDialogs().size();
		Robolectric.buildActivity(HomePageFuncActivity.class).setup();
		answered();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}
}
