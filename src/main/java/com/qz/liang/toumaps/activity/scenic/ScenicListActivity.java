/*
 * Lists scenic spots in two modes: online (2) and the user's collection (3). The tabs, the city
 * menu and a return from the detail page all call ScenicListLoader.startRequest with currentMode.
 * Results come back through onSpotsLoaded, which drops them if the mode has changed since the
 * request. Otherwise it copies them into the list owned by that mode, sorts by the current
 * sortMode and hands the list to the adapter. The side menu changes the sort order or the city.
 */
package com.qz.liang.toumaps.activity.scenic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.adapter2.ScenicListAdapter;
import com.qz.liang.toumaps.business.scenic.ScenicListListener;
import com.qz.liang.toumaps.business.scenic.ScenicListLoader;
import com.qz.liang.toumaps.business.scenic.ScenicSorter;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.entity.option.Profession;
import com.qz.liang.toumaps.entity.option.Session;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.widget.menu.ScenicListMenuView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ScenicListActivity extends Activity implements 
												OnClickListener,OnItemClickListener,
												ScenicListListener,ScenicListMenuView.OnScenicListMenuListener{
	private ScenicListMenuView menuView = null;
	private Button collectButton        =null;
	private Button onlineButton         =null;
	private ScenicListLoader 	scenicPresenter    =null;//scenic请求和处理类
	/**
	 * 2 is the online tab and 3 the collection tab; loaded results for the other mode are ignored.
	 */
	private int 				currentMode       =2;
	private ScenicListAdapter 	scenicAdapter	   =null;
	
	/**
	 * These lists are owned here, and loader results are copied into them, not kept by reference.
	 */
	private List onlineScenics    = new ArrayList();
	private List collectedScenics = new ArrayList();
	//最近一次更新的列表(在线或者收藏之一)
	private List displayedScenics = null;
	
	//按拼音排序工具类
	private ScenicSorter scenicSorter =new ScenicSorter();
	/**
	 * 1 sorts by pinyin and 2 sorts descending; every newly loaded list is re-sorted with this
	 * mode.
	 */
	private int sortMode = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scenic);
		((TextView)findViewById(R.id.tvTitle)).setText(getResources().getText(R.string.scenic_map).toString());
		menuView =(ScenicListMenuView) findViewById(R.id.vMenu);
		menuView.setListener(this);
		
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.ivMenu).setOnClickListener(this);
		
		//景区列表视图
		scenicAdapter = new ScenicListAdapter(this);
		ListView listView=(ListView)findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		listView.setAdapter(scenicAdapter);
		
		collectButton  =(Button)findViewById(R.id.btn_coll);
		collectButton.setOnClickListener(this);
		onlineButton   =(Button)findViewById(R.id.btn_online);
		onlineButton.setOnClickListener(this);
		findViewById(R.id.btn_search).setOnClickListener(this);
		
		scenicPresenter =new ScenicListLoader(this);
		scenicPresenter.setListener(this);
		
		Bundle b = getIntent().getExtras();
		// Only the presence of "showCollection" is checked, not its value. It acts like a tap on
		// the collection tab, which requests mode 3 instead of the default mode 2.
		if(b!=null && b.containsKey("showCollection"))
			onClick(collectButton);
		else
			scenicPresenter.startRequest(currentMode);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.ivMenu:
			menuView.show();
			break;
		case R.id.btn_coll:
		case R.id.btn_online:
			updateTabState(v.getId());
			break;
		case R.id.btn_search:
			startActivity(new Intent(this, SearchScenicActivity.class));
			break;
		}
	}
	private void updateTabState(int btnId){
		//收藏
		if(btnId==R.id.btn_coll)
			collectButton.setBackgroundResource(R.drawable.ic_scenic_downloaded_f);
    	else
    		collectButton.setBackgroundResource(R.drawable.ic_scenic_downloaded);
    	
    	//在线
    	if(btnId==R.id.btn_online)
    		onlineButton.setBackgroundResource(R.drawable.ic_scenic_f);
    	else
    		onlineButton.setBackgroundResource(R.drawable.ic_scenic);
    	
    	// Every tab tap starts a new request, even when that tab is already shown.
    	if(btnId==R.id.btn_coll){
    		currentMode = 3;
    		scenicPresenter.startRequest(currentMode);
    	}
    	else if(btnId==R.id.btn_online){
    		currentMode = 2;
    		scenicPresenter.startRequest(currentMode);
    	}
	}	 
	 
	
	/**
	 * 景区详情返回后回到此页时刷新列表对号显示
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode , data);
		// onItemClick opens the detail page with request code 0, so its return lands in the
		// resultCode branch below. That branch fires only when the detail page set 101 by toggling
		// a favourite.
		if(requestCode==101){
			UserInfo user = new AppPreferences(this).getAccount();
			if(user!=null ){
				scenicPresenter.setUser(user);
				scenicPresenter.startRequest(currentMode);
			}
		}
		/**
		 * 详情页收藏后更新列表
		 */
		else if(resultCode==101)
			scenicPresenter.startRequest(currentMode);
	}
	@Override
	public void onSpotsLoaded(int mode,List list) {
		if(currentMode==mode){
			switch(mode){
			case 3:
				// OnSelCity passes onlineScenics itself; clearing it and then adding from the same
				// list would leave it empty, so the copy is skipped.
				if(list!=collectedScenics){
					collectedScenics.clear();
					collectedScenics.addAll(list);
				}
				displayedScenics = collectedScenics;
				break;
			case 2:
				if(list!=onlineScenics){
					onlineScenics.clear();
					onlineScenics.addAll(list);
				}
				displayedScenics = onlineScenics;
				break;
			}
			// Stays null only if the mode is neither 2 nor 3.
			if(displayedScenics!=null){
				if(sortMode==1)
					scenicSorter.sortByPinyin(displayedScenics);
				else if(sortMode==2)			
					scenicSorter.sortDescending(displayedScenics);
				scenicAdapter.setScenics(displayedScenics);
			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A null item opens nothing.
		Session t = scenicAdapter.getScenicItem(position);
		if(t!=null){
			Intent intent =new Intent(this, ScenicDetailActivity.class);
			intent.putExtra("id", t.getTarget().getId());
			startActivityForResult(intent, 0);
		}
	}
	@Override
	public void onCmd(int cmdId) {
		switch(cmdId){
		case ScenicListMenuView.CMD_SORT_BY_PY:
			sortMode = 1;
			// Sorts displayedScenics in place and then notifies the adapter, without reloading.
			scenicSorter.sortByPinyin(displayedScenics);
			scenicAdapter.notifyDataSetChanged();
			break;
		case ScenicListMenuView.CMD_SORT_BY_HOT:
			sortMode = 2;
			scenicSorter.sortDescending(displayedScenics);
			scenicAdapter.notifyDataSetChanged();
			break;
		}
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		//当触发returnButton事件时
		if(keyCode ==KeyEvent.KEYCODE_BACK && menuView.isShow()){
			menuView.hide();
			return true;
		}
		return super.onKeyUp(keyCode, event);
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
	
	@Override
	public void OnSelCity(Profession city) {
		scenicPresenter.setCityId(city.getOptionId());	
		currentMode = 2;
		// Showing the emptied list at once removes the previous city's spots before the new
		// request returns.
		onlineScenics.clear();
		onSpotsLoaded(currentMode, onlineScenics);
		updateTabState(R.id.btn_online);
		scenicPresenter.startRequest(currentMode);
	}
}
