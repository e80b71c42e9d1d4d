package com.qz.liang.toumaps.friend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.TestSupport;
import com.qz.liang.toumaps.entity.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Friends-area test helpers: what the screens show, the device's contact book and the push service. */
class FriendScreens {

	/** The text of the latest toast (ToastUtil puts it in a custom view). */
	static String toast() {
		return TestSupport.toast();
	}

	static void waitToast(String text) {
		TestSupport.waitFor("toast " + text, () -> text.equals(toast()));
	}

	/** The rows the list shows when scrolled to each (not the header), in order. */
	static List<View> rows(ListView list) {
		shadowOf(Looper.getMainLooper()).idle();
		List<View> rows = new ArrayList<View>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			row.setTag(R.id.tvName, i);
			rows.add(row);
		}
		return rows;
	}

	static String text(View row, int id) {
		View v = row.findViewById(id);
		return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
	}

	/** The names the list shows, in order. */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (View row : rows(list))
			names.add(text(row, R.id.tvName));
		return names;
	}

	static View row(ListView list, String name) {
		for (View row : rows(list))
			if (name.equals(text(row, R.id.tvName)))
				return row;
		throw new AssertionError("no row " + name + " in " + names(list));
	}

	/** Presses the action button (accept / add / invite) of the row showing the name. */
	static void op(ListView list, String name) {
		row(list, name).findViewById(R.id.btn_op).performClick();
	}

	static void longPress(ListView list, String name) {
		View row = row(list, name);
		list.getOnItemLongClickListener().onItemLongClick(list, row, (Integer) row.getTag(R.id.tvName), 0);
	}

	static void click(ListView list, String name) {
		View row = row(list, name);
		list.performItemClick(row, (Integer) row.getTag(R.id.tvName), 0);
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Picks an item in the latest dialog (the long-press menu, the delete confirmation). */
	static void dialogClick(String text) {
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
	}

	static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Reads the QR code an image view shows (transparent pixels count as white paper). */
	static String readQr(ImageView view) throws Exception {
		Bitmap bm = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int[] px = new int[bm.getWidth() * bm.getHeight()];
		bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
		for (int i = 0; i < px.length; i++)
			if (Color.alpha(px[i]) == 0)
				px[i] = Color.WHITE;
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), px)))).getText();
	}

	/** The latest dialog if it is an input dialog (remark, verification message) still showing. */
	static Dialog latestInput() {
		Dialog dlg = ShadowDialog.getLatestDialog();
		return dlg != null && dlg.isShowing() && dlg.findViewById(R.id.et_name) != null ? dlg : null;
	}

	/** Types into the latest input dialog (remark / verification message) and presses its OK. */
	static void answerInput(String text) {
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.et_name)).setText(text);
		dlg.findViewById(R.id.btn_ok).performClick();
	}

	static JSONArray friendsOnServer(UserInfo u) throws Exception {
		return (JSONArray) TestSupport.post("friend/getFriendList", "key", u.getKey());
	}

	static JSONArray requestsOnServer(UserInfo u) throws Exception {
		return (JSONArray) TestSupport.post("friend/getFriendReqList", "key", u.getKey());
	}

	static Notification notification(int id) {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	/** Delivers a push as the push service does: the broadcast the manifest's receiver takes. */
	static void push(UserInfo to, int type, JSONObject msg) throws Exception {
		TestSupport.push(to, type, msg);
	}

	/** Fills the device's contact book: rows of {contact id, display name, number}. */
	static void contactBook(Object[]... rows) {
		Contacts.rows = rows;
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
	}

	public static class Contacts extends ContentProvider {
		static Object[][] rows = {};
		static Cursor last = null;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			List<String> cols = Arrays.asList(Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER);
			MatrixCursor c = new MatrixCursor(projection);
			for (Object[] r : uri.toString().startsWith(Phone.CONTENT_URI.toString()) ? rows : new Object[0][]) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++)
					values[i] = cols.contains(projection[i]) ? r[cols.indexOf(projection[i])] : null;
				c.addRow(values);
			}
			return last = c;
		}

		// read only
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
