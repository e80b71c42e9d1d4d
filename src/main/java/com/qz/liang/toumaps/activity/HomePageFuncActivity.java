/*
 * Hosts the home screen: a map pane driven by TravelMapPresenter and PlanTracker, three
 * LoginCheckFragment tabs for messages, friends and plans, four tab buttons and a slide-in menu.
 * onCreate builds the views, adds or reuses the fragments, links the tracker and presenter,
 * registers five broadcast receivers that all report to the presenter, and opens the tab named in
 * the intent. selectTab is the one place that switches tabs, whether the request comes from a tab
 * button, the menu or a new intent. onResume and onPause pair polling with the map-location
 * broadcast, and onResume passes a changed login to the fragments and the presenter.
 */
package com.qz.liang.toumaps.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.activity.account.AccountActivity;
import com.qz.liang.toumaps.activity.account.LoginActivity;
import com.qz.liang.toumaps.activity.scenic.ScenicListActivity;
import com.qz.liang.toumaps.activity.sys.SysSettingActivity;
import com.qz.liang.toumaps.broadcast.plan.AgreePlanMemRecv;
import com.qz.liang.toumaps.broadcast.plan.DeletePlanMemRecv;
import com.qz.liang.toumaps.broadcast.plan.DeletePlanRecv;
import com.qz.liang.toumaps.broadcast.plan.ExitPlanMemRecv;
import com.qz.liang.toumaps.broadcast.travel.LocationClientRecv;
import com.qz.liang.toumaps.broadcast.travel.LocationManageRecv;
import com.qz.liang.toumaps.business.MenuItemId;
import com.qz.liang.toumaps.business.support.ErrorReporter;
import com.qz.liang.toumaps.business.support.UpdateChecker;
import com.qz.liang.toumaps.business.travel.PlanTracker;
import com.qz.liang.toumaps.business.travel.TravelMapPresenter;
import com.qz.liang.toumaps.chat.history.ChatHistoryFragment;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.fragment.LoginCheckFragment;
import com.qz.liang.toumaps.fragment.friend.FriendListFragment;
import com.qz.liang.toumaps.plan.list.PlanListFragment;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.widget.button.HomePageIndexButton;
import com.qz.liang.toumaps.widget.menu.HomePageMenuView;
import com.qz.liang.toumaps.widget.menu.HomePageQrView;
import com.umeng.analytics.MobclickAgent;

/**
 * 首页：地图、消息、好友、计划四个标签和侧边菜单
 * The tab shown is a MenuItemId; createIntent selects one from outside (e.g. a notification).
 */
public class HomePageFuncActivity extends FragmentActivity implements
		View.OnClickListener, HomePageMenuView.OnHomePageMenuListener,
		HomePageIndexButton.OnCheckChangeListener {

	private static final String EXTRA_MENU_ITEM = "menuItemId";

	/**
	 * tabIds, tabNames, fragmentTags, tabs and fragments share one order, and a MenuItemId is used
	 * directly as the index into them, so the MenuItemId constants must follow this order.
	 */
	private final int[] tabIds = new int[] { R.id.tab_map, R.id.tab_msg,
			R.id.tab_friend, R.id.tab_plan };
	private final int[] tabNames = new int[] { R.string.tab_map,
			R.string.tab_msg, R.string.tab_friend, R.string.tab_plan };
	/**
	 * The map slot has no tag and no fragment, because the map lives in its own container rather
	 * than in the fragment area.
	 */
	private final String[] fragmentTags = new String[] { null, "tab_msg",
			"tab_friend", "tab_plan" };

	private HomePageMenuView menuView = null;
	private HomePageIndexButton[] tabs = new HomePageIndexButton[4];
	private LoginCheckFragment[] fragments = new LoginCheckFragment[4];
	private View mapContent = null;
	private View fragmentContent = null;

	// 地图标签
	private TravelMapPresenter presenter = null;
	private PlanTracker tracker = null;
	private LocationClientRecv locationReceiver = new LocationClientRecv();
	private AgreePlanMemRecv agreePlanReceiver = new AgreePlanMemRecv();
	private ExitPlanMemRecv exitPlanReceiver = new ExitPlanMemRecv();
	private DeletePlanRecv deletePlanReceiver = new DeletePlanRecv();
	private DeletePlanMemRecv deletePlanMemReceiver = new DeletePlanMemRecv();

	// The account id last handed to the tabs; -1 when logged out.
	private int userId = -1;

	/**
	 * Opens the home page on the given tab (a MenuItemId). The flags let it go into a
	 * PendingIntent and reuse the running home page.
	 */
	public static Intent createIntent(Context context, int menuItemId) {
		Intent intent = new Intent(context, HomePageFuncActivity.class);
		intent.putExtra(EXTRA_MENU_ITEM, menuItemId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_page_func);

		menuView = (HomePageMenuView) findViewById(R.id.home_menu);
		menuView.setListener(this);
		findViewById(R.id.btn_menu).setOnClickListener(this);

		// Each button reports checks to onCheckChange, which finds the button's index by identity.
		for (int i = 0; i < tabIds.length; i++) {
			tabs[i] = (HomePageIndexButton) findViewById(tabIds[i]);
			tabs[i].setText(getString(tabNames[i]));
			tabs[i].setOnCheckChangeListener(this);
		}

		// 消息、好友、计划：各加一次，先隐藏
		mapContent = findViewById(R.id.home_map_con);
		fragmentContent = findViewById(R.id.fragment_con);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// findFragmentByTag returns fragments the FragmentManager restored after a recreation, so
		// they are reused instead of being added a second time; all three start hidden and
		// selectTab then shows one.
		for (int i = MenuItemId.MSG; i <= MenuItemId.PLAN; i++) {
			fragments[i] = (LoginCheckFragment) fm.findFragmentByTag(fragmentTags[i]);
			if (fragments[i] == null) {
				fragments[i] = newFragment(i);
				ft.add(R.id.fragment_con, fragments[i], fragmentTags[i]);
			}
			ft.hide(fragments[i]);
		}
		// This transaction is committed before selectTab queues its own, so the adds run before
		// the show.
		ft.commit();

		// 地图：与MapActivity相同的接线
		presenter = new TravelMapPresenter(this);
		tracker = new PlanTracker(this);
		tracker.setListener(presenter);
		presenter.setTracker(tracker);
		presenter.bindViews(mapContent);

		// Each listener is set before its receiver is registered, so every delivered broadcast
		// reaches the presenter; onDestroy unregisters the same five receivers.
		locationReceiver.setListener(presenter);
		registerReceiver(locationReceiver, new IntentFilter("com.qz.liang.toumaps.LocationClientRecv"));
		agreePlanReceiver.setListener(presenter);
		registerReceiver(agreePlanReceiver, new IntentFilter("com.qz.liang.toumaps.broadcast.plan.AgreePlanMemRecv"));
		exitPlanReceiver.setListener(presenter);
		registerReceiver(exitPlanReceiver, new IntentFilter("com.qz.liang.toumaps.broadcast.plan.ExitPlanMemRecv"));
		deletePlanReceiver.setListener(presenter);
		registerReceiver(deletePlanReceiver, new IntentFilter("com.qz.liang.toumaps.broadcast.plan.DeletePlanRecv"));
		deletePlanMemReceiver.setListener(presenter);
		registerReceiver(deletePlanMemReceiver, new IntentFilter("com.qz.liang.toumaps.broadcast.plan.DeletePlanMemRecv"));

		UserInfo user = new AppPreferences(this).getAccount();
		// Logged-out is stored as -1 so that onResume can compare by id; the first onResume finds
		// no change unless the account changed in between.
		userId = (user == null) ? -1 : user.getId();

		// A missing extra opens the map, and selectTab also turns an out-of-range value into the
		// map.
		selectTab(getIntent().getIntExtra(EXTRA_MENU_ITEM, MenuItemId.MAP));

		new UpdateChecker(this).checkUpdate();
		new ErrorReporter(this).reportErrors();
	}

	/**
	 * Maps a fragment slot to its fragment class. Any id other than MSG and FRIEND gives the plan
	 * list, and onCreate only reaches that case for PLAN.
	 */
	private LoginCheckFragment newFragment(int menuItemId) {
		switch (menuItemId) {
		case MenuItemId.MSG:
			return new ChatHistoryFragment();
		case MenuItemId.FRIEND:
			return new FriendListFragment();
		default:
			return new PlanListFragment();
		}
	}

	/**
	 * Checks the given tab's button without notice, unchecks the others and shows its content.
	 * Unknown ids select the map.
	 */
	private void selectTab(int menuItemId) {
		// For example, a value above PLAN from an intent shows the map.
		if (menuItemId < MenuItemId.MAP || menuItemId > MenuItemId.PLAN) {
			menuItemId = MenuItemId.MAP;
		}
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setCheked(i == menuItemId, false);
		}
		// Every other fragment is hidden as well as the chosen one shown, so at most one fragment
		// is visible. For the map, none is shown and the fragment container is gone.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = MenuItemId.MSG; i <= MenuItemId.PLAN; i++) {
			if (i == menuItemId) {
				ft.show(fragments[i]);
			} else {
				ft.hide(fragments[i]);
			}
		}
		ft.commit();
		mapContent.setVisibility(menuItemId == MenuItemId.MAP ? View.VISIBLE : View.GONE);
		fragmentContent.setVisibility(menuItemId == MenuItemId.MAP ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onCheckChange(int id, boolean isChecked, HomePageIndexButton v) {
		// Unchecks are ignored, so the switch happens once, for the button that became checked.
		if (!isChecked) {
			return;
		}
		// The matched index is also the MenuItemId passed to selectTab.
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == v) {
				selectTab(i);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu:
			menuView.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onHPMenuClick(int type) {
		// The account is read on each menu click, so a login or logout made elsewhere is seen
		// here.
		UserInfo user = new AppPreferences(this).getAccount();
		switch (type) {
		case TYPE_USER:
			if (user == null) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				startActivity(new Intent(this, AccountActivity.class));
			}
			break;
		case TYPE_COLLECTION:
			Intent intent = new Intent(this, ScenicListActivity.class);
			intent.putExtra("showCollection", true);
			startActivity(intent);
			break;
		case TYPE_MY_PLAN:
			selectTab(MenuItemId.PLAN);
			break;
		case TYPE_SYS:
			startActivity(new Intent(this, SysSettingActivity.class));
			break;
		case TYPE_QR:
			if (user != null) {
				HomePageQrView qrView = new HomePageQrView(this);
				qrView.setQrStr(user.getClientUri());
				qrView.show();
			}
			break;
		default:
			break;
		}
		// The menu closes after every item, including unknown types and a QR click with no
		// account.
		menuView.hide();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open menu and only leaves the screen when the menu is already
		// closed.
		if (menuView.isShow()) {
			menuView.hide();
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps later getIntent calls in step with the newest request.
		// An intent without the extra leaves the current tab alone.
		setIntent(intent);
		if (intent.hasExtra(EXTRA_MENU_ITEM)) {
			selectTab(intent.getIntExtra(EXTRA_MENU_ITEM, MenuItemId.MAP));
		}
	}

	/**
	 * Tells the location service whether the map is in front, as MapActivity does.
	 */
	private void sendLocationState(boolean onMap) {
		// Sent with true from onResume and false from onPause, so the state follows whether this
		// screen is in the foreground.
		Intent broadcastIntent = new Intent("com.qz.liang.toumaps.LocationManageRecv");
		broadcastIntent.putExtra("actionType", LocationManageRecv.MAP_LOCATION);
		broadcastIntent.putExtra("isMapLocation", onMap);
		sendBroadcast(broadcastIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// 登录状态可能已改变（登录、注销、切换帐号）
		menuView.checkLogin();
		UserInfo user = new AppPreferences(this).getAccount();
		int id = (user == null) ? -1 : user.getId();
		// Example: after a login through the menu with account 42, onResume compares 42 against
		// -1, hands the user to all three fragments and resets the presenter. A logout passes null
		// the same way.
		if (id != userId) {
			userId = id;
			for (int i = MenuItemId.MSG; i <= MenuItemId.PLAN; i++) {
				fragments[i].onUserLoaded(user);
			}
			presenter.reset();
		}
		// refresh runs on every resume, whether or not the account changed.
		presenter.refresh();
		// Polling is enabled here and disabled in onPause, so it only runs while the screen is
		// resumed.
		tracker.enablePolling();
		sendLocationState(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		tracker.disablePolling();
		sendLocationState(false);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(locationReceiver);
		unregisterReceiver(agreePlanReceiver);
		unregisterReceiver(exitPlanReceiver);
		unregisterReceiver(deletePlanReceiver);
		unregisterReceiver(deletePlanMemReceiver);
		super.onDestroy();
	}
}
