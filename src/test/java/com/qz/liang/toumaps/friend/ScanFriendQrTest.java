/*
 * Tests the scan-a-friend's-QR screen without a real camera by feeding the fake camera one preview
 * frame that holds a generated QR code. `scan` opens the screen, raises its surface so the camera
 * driver opens, then pushes a frame from `frame` through the camera's preview callback. The two
 * tests drive the flow this way: one scans a registered stranger and sends a request, the other
 * checks the invalid, already-friend and unknown-user toasts. The camera driver is a shared
 * singleton, so it is closed after every scan.
 */
package com.qz.liang.toumaps.friend;

import static com.qz.liang.toumaps.friend.FriendScreens.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.TestSupport;
import com.qz.liang.toumaps.activity.friend.FriendListActivity;
import com.qz.liang.toumaps.activity.friend.ScanFriendQrActivity;
import com.qz.liang.toumaps.entity.UserInfo;
import com.zbar.lib.camera.CameraManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScanFriendQrTest {

	@Before
	public void setUp() throws Exception {
		// Each test needs the test server running, because it registers users and checks friend
		// requests on the server.
		TestSupport.startServer();
	}

	@After
	public void tearDown() {
		// CameraManager.get() is shared across tests, so the driver opened by scan must be closed
		// here or the next test starts with it still open.
		CameraManager.get().closeDriver();
	}

	/** Opens the scan screen, lets its surface come up and shows the camera a QR of the text inside the scan frame. */
	static ScanFriendQrActivity scan(String text) throws Exception {
		ScanFriendQrActivity screen = Robolectric.buildActivity(ScanFriendQrActivity.class).setup().get();
		SurfaceView surface = (SurfaceView) screen.findViewById(R.id.surfaceView);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// The callbacks are walked over a copy, so a callback that adds or removes callbacks while
		// the surface comes up does not break the loop.
		for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks()))
			cb.surfaceCreated(holder);
		// The camera only exists once surfaceCreated has opened the driver, so this read has to
		// come after the loop above.
		Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
		shadowOf(camera).invokePreviewCallback(frame(text, surface, screen.findViewById(R.id.scan_scope)));
		// Idling the main looper runs whatever the decode result posted, such as the dialog or
		// toast that the tests then wait for.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** An NV21 landscape preview frame; the picture (turned upright) shows the QR where the scan frame is on screen. */
	static byte[] frame(String text, SurfaceView surface, View scope) throws Exception {
		Point res = CameraManager.get().getCameraResolution();
		// For example, with a 640×480 resolution the upright picture is 480 wide and 640 high.
		int w = res.x, h = res.y; // landscape sensor; upright the picture is h wide and w high
		// NV21 is a w×h luma plane followed by a half-size interleaved chroma plane; only the luma
		// bytes are ever darkened.
		byte[] nv21 = new byte[w * h * 3 / 2];
		// Every byte starts at 200 (light), and QR modules are later set to 16 (dark), so the code
		// stands out against a plain background.
		Arrays.fill(nv21, (byte) 200);
		int[] s = new int[2], c = new int[2];
		surface.getLocationOnScreen(s);
		scope.getLocationOnScreen(c);
		// Screen offsets are scaled into upright-picture pixels; for example, a scope 270 px right
		// of a 1080-px-wide surface with h = 480 gives left = 270·480/1080 = 120.
		int left = (c[0] - s[0]) * h / surface.getWidth(), top = (c[1] - s[1]) * w / surface.getHeight();
		// Taking the smaller of the two scaled sides keeps the square code inside the scan frame
		// in both directions.
		int side = Math.min(scope.getWidth() * h / surface.getWidth(), scope.getHeight() * w / surface.getHeight());
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		for (int y = 0; y < m.getHeight() && y < side; y++)
			for (int x = 0; x < m.getWidth() && x < side; x++)
				if (m.get(x, y))
					nv21[(h - 1 - (left + x)) * w + top + y] = 16;
		return nv21;
	}

	/** Scanning another user's code finds them and sends a request with the verification message. */
	@Test
	public void scanningFriendCodeSendsRequest() throws Exception {
		TestSupport.login(TestSupport.newUser("我"));
		UserInfo hal = TestSupport.newUser("Hal");
		ScanFriendQrActivity screen = scan(hal.getClientUri());
		TestSupport.waitFor("verification dialog", () -> FriendScreens.latestInput() != null);
		FriendScreens.answerInput("扫码加你");
		FriendScreens.waitToast(screen.getString(R.string.msg_add_friend_req_ok));
		assertTrue(screen.isFinishing());
		assertEquals("扫码加你", FriendScreens.requestsOnServer(hal).getJSONObject(0).getString("msg"));
	}

	/** Branches: not our code (msg_invalid_qr), a friend's code (msg_is_friend), a code of no registered user (msg_user_not_exist). */
	@Test
	public void invalidFriendAndUnknownCodes() throws Exception {
		UserInfo me = TestSupport.login(TestSupport.newUser("我"));
		UserInfo ian = TestSupport.newUser("Ian");
		TestSupport.makeFriends(ian, me);
		FriendListActivity friends = Robolectric.buildActivity(FriendListActivity.class).setup().get();
		TestSupport.waitFor("friends cached", () -> names(FriendListTest.list(friends)).size() == 1);
		// Opening the friends list first caches Ian as a friend, which the msg_is_friend case
		// depends on.
		String[][] cases = { { "http://example.com/x", "msg_invalid_qr" }, { ian.getClientUri(), "msg_is_friend" },
				{ "toumaps_client://99999999", "msg_user_not_exist" } };
		for (String[] c : cases) {
			ScanFriendQrActivity screen = scan(c[0]);
			// The expected text is looked up by resource name, so each case can name its message
			// as a plain string.
			String msg = screen.getString(screen.getResources().getIdentifier(c[1], "string", screen.getPackageName()));
			FriendScreens.waitToast(msg);
			assertTrue(screen.isFinishing());
			// Closing the driver lets the next case's scan open the camera afresh.
			CameraManager.get().closeDriver();
		}
	}
}
