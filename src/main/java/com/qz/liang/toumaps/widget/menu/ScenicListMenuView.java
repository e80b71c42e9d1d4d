/*
 * Filter panel for the scenic list that slides in from the left and offers two sort commands plus
 * a two-level province and city picker. init inflates the panel, wires the listeners, builds the
 * id-to-command maps and asks CacheLoader for cached location data, which onGetCached turns into
 * the province list. Choosing a province filters cities by province id into the city list.
 * Choosing a city or a sort command notifies the OnScenicListMenuListener and slides the panel
 * out. show and hide run a guarded 400 ms horizontal slide, and isShow changes only when an
 * animation ends.
 */
package com.qz.liang.toumaps.widget.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.adapter2.CityAdapter;
import com.qz.liang.toumaps.adapter2.ProvinceAdapter;
import com.qz.liang.toumaps.entity.option.Option;
import com.qz.liang.toumaps.entity.option.Profession;
import com.qz.liang.toumaps.util.cache.CacheCallback;
import com.qz.liang.toumaps.util.cache.CacheLoader;
import com.qz.liang.toumaps.util.cache.CacheTask;
import com.qz.liang.toumaps.util.cache.data.LocationCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 景点列表 - 筛选视图
 */
@SuppressLint("UseSparseArrays")
public class ScenicListMenuView extends FrameLayout implements OnClickListener,
		AnimationListener, OnItemClickListener, CacheCallback {

	// ############## 静态量 ##############
	public static final int CMD_SORT_BY_PY = 1;
	/**
	 * Sort commands are 1 for pinyin order and 2 for popularity.
	 */
	public static final int CMD_SORT_BY_HOT = CMD_SORT_BY_PY + 1;

	// ############### 属性 ###############
	private View contentView = null;// 菜单视图
	private boolean isShow = true;// 菜单是否显示
	private boolean isOnAnimation = false;// 是否在动画中
	/**
	 * Raw list filled in onGetCached; province entries are read as Option and city entries as
	 * Profession.
	 */
	private List provinceList = null;// 省份列表
	private List cityList = null;// 市列表
	private ListView lvProvince = null;// 组件 - 省份列表 - 一级
	private ListView lvCity = null;// 组件 - 市列表 - 二级
	private CityAdapter cityAdapter = null;// 市列表适配器

	// ############ 菜单点击事件 ###########
	private OnScenicListMenuListener listener = null;

	// ############## 排序命令映射 #############
	private Map cmdMap = new HashMap<>();
	/**
	 * Maps each command to the id of its selection arrow. With cmdMap above, a tap on the
	 * popularity button resolves to command 2 and then to fun_sort_by_hot_arr.
	 */
	private Map cmdArr = new HashMap<>();

	public ScenicListMenuView(Context context) {
		super(context);
		init();
	}

	public ScenicListMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ScenicListMenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Begins with a zero-length slide-out while isShow is still true, so the panel starts off
	 * screen and its first animation end sets isShow to false.
	 */
	@SuppressLint("InflateParams")
	private void init() {
		// 全部隐藏
		hide(0);
		// 加载菜单视图
		contentView = View.inflate(getContext(),
				R.layout.scenic_list_menu_view, null);
		contentView.setVisibility(GONE);
		LayoutParams ll = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(contentView, ll);
		// 事件监听
		contentView.findViewById(R.id.brank).setOnClickListener(this);
		// 加载缓存的城市数据
		CacheLoader.startLoad(new LocationCache(getContext()), this);
		// 初始化城市筛选列表
		lvProvince = (ListView) this.findViewById(R.id.provinceList);
		// The lists are found through this view because contentView is already a child. lvProvince
		// gets its adapter only in onGetCached, so it shows no rows until the cache load reports
		// back.
		lvCity = (ListView) this.findViewById(R.id.cityList);
		lvProvince.setOnItemClickListener(this);
		lvCity.setOnItemClickListener(this);
		// Both lists start closed, which also sets the up arrows and shows the name labels.
		setProvinceListVisible(false);
		setCityListeVisible(false);
		// 添加事件
		this.findViewById(R.id.item_province).setOnClickListener(this);
		this.findViewById(R.id.item_city).setOnClickListener(this);
		cityAdapter = new CityAdapter(getContext());
		// The city adapter starts empty and is refilled on each province choice.
		lvCity.setAdapter(cityAdapter);
		// 设置排序监听
		this.findViewById(R.id.fun_sort_by_py).setOnClickListener(this);
		this.findViewById(R.id.fun_sort_by_hot).setOnClickListener(this);

		// 菜单初始化
		cmdMap.put(R.id.fun_sort_by_hot, CMD_SORT_BY_HOT);
		cmdMap.put(R.id.fun_sort_by_py, CMD_SORT_BY_PY);

		cmdArr.put(CMD_SORT_BY_HOT, R.id.fun_sort_by_hot_arr);
		cmdArr.put(CMD_SORT_BY_PY, R.id.fun_sort_by_py_arr);
	}

	/**
	 * 菜单点击
	 * 
	 */
	private void onCommandClick(int cmd) {
		// 设置菜单
		Integer[] arrAll = new Integer[] { R.id.fun_sort_by_py_arr,
				R.id.fun_sort_by_hot_arr };
		// Every arrow is hidden first, so at most one is visible after the command is handled.
		for (int i = 0; i < arrAll.length; i++)
			findViewById(arrAll[i]).setVisibility(View.INVISIBLE);

		// The argument is a button id, not a command. An id with no entry leaves all arrows hidden
		// and neither notifies the listener nor closes the panel.
		Integer cmdInt = (Integer) cmdMap.get(cmd);
		if (cmdInt != null) {
			findViewById((Integer) cmdArr.get(cmdInt))
					.setVisibility(View.VISIBLE);
			if (listener != null)
				listener.onCmd(cmdInt);
			// The panel closes after a sort choice whether or not a listener is set.
			hide();
		}
	}

	/**
	 * 设置城市面板显隐
	 */
	private void setCityListeVisible(boolean isVisible) {
		// An open list swaps its arrow to the down icon and hides the chosen-name label; a closed
		// list shows the up arrow and the name again.
		lvCity.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		((ImageView) this.findViewById(R.id.item_city_arr))
				.setImageResource(isVisible ? R.drawable.ic_scenic_down_arr
						: R.drawable.ic_scenic_up_arr);
		this.findViewById(R.id.tv_city_name).setVisibility(
				isVisible ? View.GONE : View.VISIBLE);
	}

	/**
	 * 设置省份面板显隐
	 */
	private void setProvinceListVisible(boolean isVisible) {
		// Same swap as setCityListeVisible, applied to the province row.
		lvProvince.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		((ImageView) this.findViewById(R.id.item_province_arr))
				.setImageResource(isVisible ? R.drawable.ic_scenic_down_arr
						: R.drawable.ic_scenic_up_arr);
		this.findViewById(R.id.tv_province_name).setVisibility(
				isVisible ? View.GONE : View.VISIBLE);
	}

	/**
	 * 隐藏菜单 -启动动画
	 */
	public void hide() {
		hide(400);
	}

	/**
	 * 隐藏菜单 - 启动动画
	 */
	public void hide(int time) {
		if (!isShow || isOnAnimation)
			return;
		isOnAnimation = true;
		// Already true after the guard; the flip to false happens in onAnimationEnd.
		isShow = true;
		// Negative durations clamp to 0, so hide(-1) finishes at once.
		time = time < 0 ? 0 : time;
		TranslateAnimation ta = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, -1,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		ta.setDuration(time);
		ta.setFillAfter(true);
		ta.setAnimationListener(this);
		startAnimation(ta);
	}

	/**
	 * 是否显示菜单
	 */
	public boolean isShow() {
		return isShow;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Visibility is taken from the old value before the flip. A finished hide, with isShow
		// still true here, sets GONE, and a finished show sets VISIBLE.
		contentView.setVisibility(isShow ? GONE : VISIBLE);
		isShow = !isShow;
		isOnAnimation = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.brank) {// 点击空白处隐藏菜单
			hide();
			return;
		}
		// Both sort buttons pass their own view id on to onCommandClick, which maps it to a
		// command.
		if (id == R.id.fun_sort_by_py || id == R.id.fun_sort_by_hot) {// 菜单点击
			onCommandClick(id);
			return;
		}
		if (id == R.id.item_province) {// 选择省
			// Each tap toggles only the tapped list; the other list keeps its state.
			boolean visible = lvProvince.getVisibility() == View.VISIBLE;
			setProvinceListVisible(!visible);
		} else if (id == R.id.item_city) {// 选择市
			boolean visible = lvCity.getVisibility() == View.VISIBLE;
			setCityListeVisible(!visible);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onGetCached(CacheTask task) {
		// 获取缓存的省份数据
		LocationCache lc = (LocationCache) task;
		// All cities are kept here and filtered per province on each province tap.
		provinceList = lc.getProvinces();
		cityList = lc.getCities();
		ProvinceAdapter provinceAdapter = new ProvinceAdapter(getContext());
		provinceAdapter.setProvinces(provinceList);
		lvProvince.setAdapter(provinceAdapter);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (parent == lvProvince) {// 省份列表
			// provinceList is set in onGetCached, the same place lvProvince gets its adapter, so a
			// province row can only be tapped after the list is filled.
			Option op = (Option) provinceList.get(position);
			int provinceId = op.getOptionId();
			((TextView) findViewById(R.id.tv_province_name)).setText(op
					.getOptionName());
			// This keeps every city whose getProvinceId() equals the province's option id. For
			// example, id 12 keeps the cities with getProvinceId() 12, and no match leaves the
			// city list empty.
			List list = new ArrayList<>();
			for (Iterator i = cityList.iterator(); i.hasNext();) {
				Profession p = (Profession) i.next();
				if (provinceId == p.getProvinceId())
					list.add(p);
			}
			cityAdapter.setCities(list);
			// 切换城市面板
			setProvinceListVisible(false);
			// After a province choice the picker moves straight on to the city list.
			setCityListeVisible(true);
		} else if (parent == lvCity) {// 市列表
			// The city is read from the adapter, which holds the filtered list, not from cityList,
			// so the position matches the visible rows.
			Profession p = cityAdapter.getCity(position);
			// 切换城市面板
			setProvinceListVisible(false);
			// Both lists close even when the adapter returns no city.
			setCityListeVisible(false);
			if (p != null) {// 选择了城市完成之后，隐藏自己
				((TextView) findViewById(R.id.tv_city_name)).setText(p
						.getOptionName());
				if (listener != null)
					listener.OnSelCity(p);
				// The listener is notified before the slide-out; with no listener, the name is
				// still shown and the panel still closes.
				hide();
			}
		}
	}

	/**
	 * 设置监听事件
	 */
	public void setListener(OnScenicListMenuListener listener) {
		this.listener = listener;
	}

	/**
	 * 显示菜单 -启动动画
	 */
	public void show() {
		if (isShow || isOnAnimation)
			return;
		// Made visible before the slide so the panel is drawn while moving in from one width to
		// the left.
		contentView.setVisibility(VISIBLE);
		isOnAnimation = true;
		isShow = false;
		TranslateAnimation ta = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, -1,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		ta.setDuration(400);
		ta.setFillAfter(true);
		ta.setAnimationListener(this);
		startAnimation(ta);
	}

	// ############# 景点列表筛选监听事件 #############
	public interface OnScenicListMenuListener {
		/**
		 * 选择城市
		 */
		void OnSelCity(Profession city);

		/**
		 * 排序
		 */
		void onCmd(int cmd);
	}
}
