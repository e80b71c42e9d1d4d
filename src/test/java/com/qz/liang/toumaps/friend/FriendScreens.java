package com.qz.liang.toumaps.friend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.TestSupport;
import com.qz.liang.toumaps.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Friends-area test helpers: what the screens show, the device's contact book and the push service. */
class FriendScreens {
	static void dbg(String s) {
		try (java.io.FileWriter w = new java.io.FileWriter("/tmp/ft-dbg.txt", true)) {
			w.write(s + "\n");
		} catch (Exception e) {
		}
	}

	/** The text of the latest toast (ToastUtil puts it in a custom view). */
	static String toast() {
		if (ShadowToast.getLatestToast() == null)
			return null;
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvText)).getText().toString();
	}

	static void waitToast(String text) {
		TestSupport.waitFor("toast " + text, () -> text.equals(toast()));
	}

	/** Lays the list out and returns its shown rows (not the header). */
	static List<View> rows(ListView list) {
		shadowOf(Looper.getMainLooper()).idle();
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getFirstVisiblePosition() + i >= list.getHeaderViewsCount())
				rows.add(list.getChildAt(i));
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

	static void longPress(ListView list, String name) {
		View row = row(list, name);
		int pos = list.getPositionForView(row);
		list.getOnItemLongClickListener().onItemLongClick(list, row, pos, pos);
	}

	static void click(ListView list, String name) {
		View row = row(list, name);
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, pos);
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

	/** Delivers a push as the push service does: the broadcast the manifest's receiver takes. */
	static void push(UserInfo to, int type, JSONObject msg) throws Exception {
		Intent intent = new Intent("com.baidu.android.pushservice.action.MESSAGE");
		intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		intent.putExtra("message_string", new JSONObject().put("userId", to.getId()).put("type", type)
				.put("msg", msg).toString());
		intent.putExtra("extra_extra_custom_content", "");
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fills the device's contact book: rows of {contact id, display name, number}. */
	static void contactBook(Object[]... rows) {
		Contacts.rows = rows;
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
	}

	public static class Contacts extends ContentProvider {
		static Object[][] rows = {};

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString()))
				for (Object[] r : rows) {
					Object[] values = new Object[projection.length];
					for (int i = 0; i < projection.length; i++)
						values[i] = projection[i].equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID) ? r[0]
								: projection[i].equals(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME) ? r[1]
								: projection[i].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? r[2] : null;
					c.addRow(values);
				}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
