package com.qz.liang.toumaps.scenic;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.TestSupport;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

/** Reading and tapping the scenic screens. */
class Screens {

	/** The rows the list's adapter makes now. */
	static List<View> rows(ListView list) {
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(list.getAdapter().getView(i, null, list));
		return rows;
	}

	/** The texts of the rows' view textId. */
	static List<String> texts(ListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		for (View row : rows(list))
			texts.add(((TextView) row.findViewById(textId)).getText().toString());
		return texts;
	}

	/** The spot names the list shows. */
	static List<String> names(ListView list) {
		return texts(list, R.id.tv_name);
	}

	static View row(ListView list, String name) {
		int i = names(list).indexOf(name);
		assertTrue(name, i >= 0);
		return list.getAdapter().getView(i, null, list);
	}

	/** Taps the row whose view textId shows the text. */
	static void pick(ListView list, int textId, String text) {
		int i = texts(list, textId).indexOf(text);
		assertTrue(text, i >= 0);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/** Whether the row's collect icon is the collected one. */
	static boolean marked(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.iv_coll)).getDrawable())
				.getCreatedFromResId() == R.drawable.ic_collection_f;
	}

	/** The spot names of the server's hot list, in its order (collect count, descending). */
	static List<String> serverHotNames() throws Exception {
		JSONArray a = (JSONArray) TestSupport.post("scenic/findHotList");
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < a.length(); i++)
			names.add(a.getJSONObject(i).getString("name"));
		return names;
	}

	/** The spot's collect count on the server. */
	static int colCount(int id) throws Exception {
		return ((JSONObject) TestSupport.post("scenic/getDetail", "id", String.valueOf(id))).getInt("colCount");
	}

	/** Points the app at a closed port: every call fails. TestSupport.startServer() points it back. */
	static void serverDown() throws Exception {
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("toumaps.server", TestSupport.startServer().replaceAll(":\\d+$", ":" + closed.getLocalPort()));
	}

	/** The text of the latest toast (ToastUtil's custom view), or null. */
	static String toast() {
		return TestSupport.toast();
	}

	/** Taps the view showing the text inside the dialog. */
	static void clickText(Dialog dialog, String text) {
		assertTrue(text, TestSupport.clickText(dialog.getWindow().getDecorView(), text));
	}
}
