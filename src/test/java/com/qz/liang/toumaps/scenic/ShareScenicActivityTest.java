/*
 * Tests the share screen reached from the map. Pictures are added from the album or the camera
 * through a dialog and collected in a grid whose last cell is the add button. When sharing, they
 * are uploaded to the server and the link is handed to a chat client. open() builds the activity
 * and stores its grid in fields that add, addFromAlbum and images use, so it must run first. png
 * makes solid-colour pictures, so one pixel of an upload, downloaded back through fetch, shows
 * which picture it was. MediaScanner is registered under MediaStore.AUTHORITY before the camera
 * entry is used.
 */
package com.qz.liang.toumaps.scenic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.TestSupport;
import com.qz.liang.toumaps.activity.scenic.ScenicDetailActivity;
import com.qz.liang.toumaps.activity.travel.MapActivity;
import com.qz.liang.toumaps.activity.travel.ShareScenicActivity;
import com.qz.liang.toumaps.util.TempFileManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareScenicActivityTest {

	/**
	 * Set by open(); it stays null until then, so a helper called before it throws a
	 * NullPointerException.
	 */
	private ShareScenicActivity share;
	private GridView grid;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	private void open() {
		share = Robolectric.buildActivity(ShareScenicActivity.class).setup().get();
		grid = (GridView) share.findViewById(R.id.gridview);
	}

	/**
	 * eraseColor fills every pixel, and OR-ing 0xff000000 makes the colour opaque, so its RGB
	 * survives PNG encoding and later decoding.
	 */
	private static byte[] png(int w, int h, int rgb) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff000000 | rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Taps the grid's add cell and the menu entry. */
	private ShadowActivity.IntentForResult add(String entry) {
		// The add cell is taken to be the last grid position, so its index is count minus one.
		int addCell = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getAdapter().getView(addCell, null, grid), addCell, addCell);
		// Taps the named entry in the dialog the add cell opened, then returns the intent that
		// entry started for a result.
		Screens.clickText(ShadowDialog.getLatestDialog(), entry);
		return shadowOf(share).getNextStartedActivityForResult();
	}

	/** A picture from the album: a content:// address whose stream is the PNG. */
	private void addFromAlbum(int rgb) {
		ShadowActivity.IntentForResult pick = add("相册");
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		// The rgb value goes into the path only to give each picture its own address.
		Uri uri = Uri.parse("content://media/external/images/media/" + rgb);
		byte[] picture = png(600, 400, rgb);
		// The shadow resolver serves these PNG bytes for that address, so the activity reads them
		// as an album file.
		shadowOf(share.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(picture));
		shadowOf(share).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	private int images() {
		// Leaves out the add cell, so only added pictures are counted.
		return grid.getAdapter().getCount() - 1;
	}

	private static Bitmap fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			// The finally block closes the stream even if decoding throws.
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	@Test
	public void sharesAlbumAndCameraPicturesToWechatThroughTheMapsShareMenu() throws Exception {
		TestSupport.login(TestSupport.newUser("map"));
		Intent atSpot = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)
				.putExtra("scenic_id", 5).putExtra("lat", 30.246).putExtra("lng", 120.15);
		MapActivity map = Robolectric.buildActivity(MapActivity.class, atSpot).setup().get();
		// The call with 1 opens a popup menu, which is read back as the application's latest popup
		// window.
		map.eventOccured(1);
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.item_scenic_detail).performClick();
		Intent detail = shadowOf(map).getNextStartedActivity();
		assertEquals(ScenicDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(5, detail.getIntExtra("id", 0));
		// The popup is opened again to reach the share entry.
		map.eventOccured(1);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_share).performClick();
		assertEquals(ShareScenicActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());

		open();
		// Registered before the camera entry is used, because resolving the camera intent's output
		// goes through this provider.
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		addFromAlbum(0x3366cc);
		ShadowActivity.IntentForResult camera = add("拍照");
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The activity names its output file in EXTRA_OUTPUT; the test writes the photo there
		// itself, then returns RESULT_OK with no data.
		File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		FileOutputStream out = new FileOutputStream(shot);
		out.write(png(600, 400, 0xcc6633));
		out.close();
		shadowOf(share).receiveResult(camera.intent, Activity.RESULT_OK, null);
		addFromAlbum(0x22aa22);
		// Album, camera, album: three pictures, with the add cell excluded.
		assertEquals(3, images());
		// long press the last picture → 删除
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 2, 2);
		Screens.clickText(ShadowDialog.getLatestDialog(), "删除");
		assertEquals(2, images());
		// an album picture that cannot be read is left out of the upload
		ShadowActivity.IntentForResult pick = add("相册");
		// No stream is registered for this address, so the picture cannot be read, yet it still
		// takes a grid cell and the count goes back to 3.
		shadowOf(share).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/gone")));
		assertEquals(3, images());

		((EditText) share.findViewById(R.id.share_content)).setText("  西湖一日  ");
		// A package with only a name is enough for the share button to find the chat client and go
		// on.
		shadowOf(share.getPackageManager()).installPackage(packageInfo("com.tencent.mm"));
		share.findViewById(R.id.share_wechat).performClick();
		// On success the activity finishes and shows the share-succeeded toast.
		TestSupport.waitFor("shared", share::isFinishing);
		assertEquals("分享成功", Screens.toast());

		// the link handed to WeChat points at the first uploaded picture, re-encoded to 300x200
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		String text = sent.getStringExtra(Intent.EXTRA_TEXT);
		// The content must be trimmed and followed by a space before the link.
		assertTrue(text, text.startsWith("西湖一日 "));
		// The link is everything after the last space.
		String url = text.substring(text.lastIndexOf(' ') + 1);
		Bitmap first = fetch(url);
		assertEquals(300, first.getWidth());
		// A 600x400 picture comes back 300 wide, and pixel (10,10) has the first album colour.
		assertEquals(0x3366cc, first.getPixel(10, 10) & 0xffffff);
		// the camera picture is the next file the server kept
		String name = url.substring(url.lastIndexOf('_') + 1, url.lastIndexOf('.'));
		Bitmap second = fetch(url.replace("_" + name + ".", "_" + (Integer.parseInt(name) + 1) + "."));
		assertEquals(0xcc6633, second.getPixel(10, 10) & 0xffffff);
		String third = url.replace("_" + name + ".", "_" + (Integer.parseInt(name) + 2) + ".");
		assertEquals(404, ((HttpURLConnection) new URL(third).openConnection()).getResponseCode());

		// the re-encoded pictures went into the temp folder (cleared at start), none beside it
		File temp = TempFileManager.getTempDir();
		// At least two re-encoded files remain in the temp folder, and no temp*.jpg file sits
		// beside it in its parent.
		assertTrue(temp.list().length >= 2);
		for (String f : temp.getParentFile().list())
			assertFalse(f, f.startsWith("temp") && f.endsWith(".jpg"));
	}

	/**
	 * The phone's media scanner, which the platform asks for the address of a camera intent's
	 * file:// output; this one hands the file's own address back.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		/**
		 * None of the other provider methods take part in this flow, and each returns an empty
		 * result.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	private static PackageInfo packageInfo(String name) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		return info;
	}

	@Test
	public void sharingWithNoAccountAsksToLogIn() {
		open();
		addFromAlbum(0x808080);
		// Logged out, sharing only shows the please-log-in toast, and the latest dialog is not
		// showing.
		share.findViewById(R.id.share_wechat).performClick();
		assertEquals("请先登录", Screens.toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void noPicturesFailedUploadAndMissingClientGiveTheirMessages() throws Exception {
		TestSupport.login(TestSupport.newUser("sharer"));
		open();
		// With no pictures, the share_sina button shows the please-add-pictures toast and no
		// dialog stays open.
		share.findViewById(R.id.share_sina).performClick();
		assertEquals("请添加图片", Screens.toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		addFromAlbum(0x808080);
		// With the server unreachable, the share shows the failure toast, closes the dialog and
		// keeps the screen open.
		Screens.serverDown();
		try {
			share.findViewById(R.id.share_wechatmoment).performClick();
			TestSupport.waitFor("upload failed", () -> "分享失败，检查图片和内容!".equals(Screens.toast()));
		} finally {
			// Restores the server even if the wait fails.
			TestSupport.startServer();
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(share.isFinishing());

		// no WeChat on the phone: failure and the hint to install it
		share.findViewById(R.id.share_wechatmoment).performClick();
		// No chat client package is installed in this test, so the share fails, the screen
		// finishes, and the install hint appears.
		TestSupport.waitFor("share failed", share::isFinishing);
		assertEquals("请安装微信客户端", Screens.toast());
	}
}
