/*
 * Lists scenic spots loaded by ScenicListLoader and narrows them by name as the user types. The
 * loader calls onSpotsLoaded, which keeps a copy of all spots. Every load and every text edit runs
 * filterScenics over that copy and hands the matches to the adapter. Tapping a row opens its
 * detail screen, and a result code of 101 from there repeats the request made at start.
 */
package com.qz.liang.toumaps.activity.scenic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.adapter2.ScenicListAdapter;
import com.qz.liang.toumaps.business.scenic.ScenicListListener;
import com.qz.liang.toumaps.business.scenic.ScenicListLoader;
import com.qz.liang.toumaps.entity.option.Session;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索景点：载入热门景点列表，按名称筛选
 */
public class SearchScenicActivity extends Activity implements OnClickListener,
		OnItemClickListener, ScenicListListener, TextWatcher {
	private ScenicListLoader scenicLoader = null;
	private ScenicListAdapter scenicAdapter = null;
	private EditText searchEdit = null;
	/** 载入的全部景点 */
	private List allScenics = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_scenic);
		findViewById(R.id.back).setOnClickListener(this);
		searchEdit = (EditText) findViewById(R.id.et_search);
		searchEdit.addTextChangedListener(this);

		scenicAdapter = new ScenicListAdapter(this);
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		listView.setAdapter(scenicAdapter);

		scenicLoader = new ScenicListLoader(this);
		scenicLoader.setListener(this);
		// The same argument 2 is passed again on reload in onActivityResult.
		scenicLoader.startRequest(2);
	}

	/**
	 * 按输入的名称筛选，空输入显示全部
	 */
	private void filterScenics() {
		String text = searchEdit.getText().toString().trim();
		List found = new ArrayList();
		// Matching is a case-sensitive substring test on the name. For example, with spots named
		// West Lake and Lake Hill, typing Lake keeps both and typing west keeps neither.
		for (Object obj : allScenics) {
			Session s = (Session) obj;
			if (s.getTarget().getName().contains(text)) {
				found.add(s);
			}
		}
		// A new list goes to the adapter each time, so filtering never changes allScenics.
		scenicAdapter.setScenics(found);
	}

	@Override
	public void onSpotsLoaded(int type, List spots) {
		// 载入器会复用它的列表，这里复制一份
		allScenics = new ArrayList(spots);
		filterScenics();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// When the adapter returns null for the row, the tap opens nothing.
		Session t = scenicAdapter.getScenicItem(position);
		if (t != null) {
			Intent intent = new Intent(this, ScenicDetailActivity.class);
			intent.putExtra("id", t.getTarget().getId());
			startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 详情页收藏后更新列表
		if (resultCode == 101)
			scenicLoader.startRequest(2);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Filtering is local and runs on each edit; no request is sent.
		filterScenics();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
