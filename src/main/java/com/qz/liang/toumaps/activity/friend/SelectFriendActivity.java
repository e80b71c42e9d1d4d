package com.qz.liang.toumaps.activity.friend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.adapter.SelectFriendAdapter;
import com.qz.liang.toumaps.entity.contact.Friend;
import com.qz.liang.toumaps.entity.contact.FriendListItem;
import com.qz.liang.toumaps.util.cache.CacheCallback;
import com.qz.liang.toumaps.util.cache.CacheLoader;
import com.qz.liang.toumaps.util.cache.CacheTask;
import com.qz.liang.toumaps.util.cache.data.FriendListCache;
import com.qz.liang.toumaps.widget.sortlist.SortListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lets the user pick friends from the cached list, hiding ids passed as "notShowIds". The picks
 * are returned as a JSON array string in the "data" extra.
 */
public class SelectFriendActivity extends Activity implements OnClickListener,
		CacheCallback{

	private SelectFriendAdapter adapter = null;	// 好友列表适配器
	private int[] excludedIds = null;// 不显示的id列表
	/**
	 * 返回用户选择的结果
	 */
	private void returnSelectedFriends(List<FriendListItem> selected) {
		JSONArray response = new JSONArray();
		Intent intent = new Intent();
		// Both branches set RESULT_CANCELED. Callers read the "data" extra, which is "[]" when
		// nothing is passed.
		if (selected != null) {
			for (FriendListItem item : selected) {
				JSONObject jo = item.toJson();
				// Items whose toJson returns null are left out of the result.
				if (jo != null) {
					response.put(jo);
				}
			}
			intent.putExtra("data", response.toString());
			this.setResult(Activity.RESULT_OK, intent);
		} else {
			intent.putExtra("data", response.toString());
			this.setResult(Activity.RESULT_CANCELED, intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_ok:
			List<FriendListItem> selected = adapter.getSelectedFriends();
			returnSelectedFriends(selected);
			finish();
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_friend_list);
		
		((TextView)findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.friend_book));
		
		// 初始化好友列表
		SortListView listView = (SortListView) this
				.findViewById(R.id.sortListView);
		listView.setSortBarGravity(Gravity.RIGHT);
		adapter = new SelectFriendAdapter(null, this, true);
		listView.setAdapter(adapter);
		listView.setListener(adapter);
		// 加载好友数据
		CacheLoader.startLoad(new FriendListCache(this), this);
		this.findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		Bundle bundle = this.getIntent().getExtras();
		if (null != bundle && bundle.containsKey("notShowIds")) {
			excludedIds = bundle.getIntArray("notShowIds");
		}
		// 提交选择的好友结果
		this.returnSelectedFriends(null);
	}

	@Override
	public void onGetCached(CacheTask task) {
		FriendListCache cache = (FriendListCache)task;
		List<FriendListItem> list = new ArrayList<FriendListItem>();
		List<Friend> friendList = cache.getFriends();
		// Each friend is checked against every excluded id. While excludedIds is null, every
		// friend is shown.
		for (Friend fi : friendList) {
			int id =  fi.getId();
			boolean show = true;
			if (excludedIds != null) {
				for (int i = 0; i < excludedIds.length; i++) {
					if (excludedIds[i] == id) {
						show = false;
						break;
					}
				}
			}
			if (show) {
				list.add(new FriendListItem(fi.getId(), fi
						.getAccount(), fi.getPhone(), fi.getNickName(),
						fi.getGender(), fi.getHeadImg(), fi
								.getRemarkName()));
			}
		}
		adapter.reflashData(list,true);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
