/*
 * Shows the user's current travel plan on a map, with member positions, parking and rejoin
 * markers. onCreate registers the broadcast receivers and calls fetchPlans, which starts a chain
 * of callbacks: onPlanList takes the first plan and loads its detail, onPlanDetail builds the
 * member lists and polls at once, and onTravelPositions filters the returned positions by
 * memberIds before drawing them. memberIds and memberPositions are shared between the tracker
 * callbacks and the people menu, and both are read and written under lock. Broadcasts for members
 * joining, leaving or being deleted edit the plan's members, the list items and memberIds
 * together. onResume and onPause turn polling and the map-location state on and off.
 */
package com.qz.liang.toumaps.activity.travel;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ext.SatelliteMenu;
import android.view.ext.SatelliteMenu.SateliteClickedListener;
import android.view.ext.SatelliteMenuItem;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.baidu.mapapi.model.LatLng;
import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.activity.account.AccountActivity;
import com.qz.liang.toumaps.activity.account.LoginActivity;
import com.qz.liang.toumaps.activity.plan.EditPlanActivity;
import com.qz.liang.toumaps.broadcast.plan.AgreePlanMemListener;
import com.qz.liang.toumaps.broadcast.plan.AgreePlanMemRecv;
import com.qz.liang.toumaps.broadcast.plan.DeletePlanListener;
import com.qz.liang.toumaps.broadcast.plan.DeletePlanMemListener;
import com.qz.liang.toumaps.broadcast.plan.DeletePlanMemRecv;
import com.qz.liang.toumaps.broadcast.plan.DeletePlanRecv;
import com.qz.liang.toumaps.broadcast.plan.ExitPlanMemListener;
import com.qz.liang.toumaps.broadcast.plan.ExitPlanMemRecv;
import com.qz.liang.toumaps.broadcast.travel.LocationClientListener;
import com.qz.liang.toumaps.broadcast.travel.LocationClientRecv;
import com.qz.liang.toumaps.broadcast.travel.LocationManageRecv;
import com.qz.liang.toumaps.business.AppState;
import com.qz.liang.toumaps.business.travel.PlanListener;
import com.qz.liang.toumaps.business.travel.PlanTracker;
import com.qz.liang.toumaps.callback.list.MapClickListener;
import com.qz.liang.toumaps.callback.list.MarkMenuListener;
import com.qz.liang.toumaps.callback.location.MenuListener;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.entity.contact.Friend;
import com.qz.liang.toumaps.entity.location.MemberListItem;
import com.qz.liang.toumaps.entity.location.RejoinLocation;
import com.qz.liang.toumaps.entity.location.request.DeletePosRequest;
import com.qz.liang.toumaps.entity.plan.Member;
import com.qz.liang.toumaps.entity.plan.Plan;
import com.qz.liang.toumaps.entity.plan.DailyPlan;
import com.qz.liang.toumaps.entity.travel.ParkingPosition;
import com.qz.liang.toumaps.entity.travel.PlanLocation;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.util.IntentExtras;
import com.qz.liang.toumaps.widget.dialog.ComDialog;
import com.qz.liang.toumaps.widget.dialog.OnComDialogListener;
import com.qz.liang.toumaps.widget.dialog.ToastUtil;
import com.qz.liang.toumaps.widget.dialog.map.TravelPositionDlg;
import com.qz.liang.toumaps.widget.dialog.map.TravelPositionDlg.OnTravelPosDlgListener;
import com.qz.liang.toumaps.widget.map.bdtravel.TravelMapView;
import com.qz.liang.toumaps.widget.map.travel.menu.MenuShare;
import com.qz.liang.toumaps.widget.map.travel.menu.TitleMenuMark;
import com.qz.liang.toumaps.widget.map.travel.menu.TitleMenuPeople;
import com.qz.liang.toumaps.widget.map.travel.menu.TitleMenuPeople.OnTitleMenuPeopleListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 *
 * 类说明:旅游模块
 */

public class MapActivity extends Activity implements OnClickListener,
		SateliteClickedListener, AgreePlanMemListener,
		DeletePlanMemListener, DeletePlanListener, ExitPlanMemListener,
		LocationClientListener, PlanListener, MapClickListener,
		MarkMenuListener, MenuListener,OnComDialogListener, OnTravelPosDlgListener,OnTitleMenuPeopleListener{

	private TravelMapView mapView = null;
	/**
	 * Stays 0 unless the starting intent carries scenic_id, lng and lat. It is passed on to the
	 * share menu.
	 */
	private int scenicId = 0;
	/**
	 * Null until set from the intent or from the first location fix; onLocation uses that null to
	 * decide whether to recenter the camera.
	 */
	private LatLng scenicLatLng = null;
	
	private UserInfo user = null;
	
	/**
	 * Created at the end of onCreate, with this activity as its listener, so its results come back
	 * through the PlanListener callbacks below.
	 */
	PlanTracker planManager = null;
	/**
	 * Null until onPlanDetail runs. Handlers that need a plan check this first and show a toast or
	 * return early.
	 */
	private DailyPlan plan = null;
	/**
	 * List items for the other plan members, never the current user, as shown in the people menu.
	 */
	private List<MemberListItem> members = new ArrayList<MemberListItem>();
	/**
	 * Ids whose positions may be drawn on the map. onPlanDetail and onAgreePlanMem add to it,
	 * onExitPlanMem removes from it, and onShowPeople rebuilds it from the visible items.
	 */
	private List<Integer> memberIds = new ArrayList<Integer>();
	/**
	 * Last full position list from the tracker, kept so that onShowPeople can filter it again
	 * without a new poll.
	 */
	private List<PlanLocation> memberPositions = new ArrayList<PlanLocation>();

	private LocationClientRecv locationReceiver = null;
	/**
	 * The action string must match the one the location broadcasts are sent with, or onLocation
	 * never fires.
	 */
	private IntentFilter locationFilter = new IntentFilter(
			"com.qz.liang.toumaps.LocationClientRecv");
	
	private TitleMenuMark markMenu = null;
	
	/**
	 * Held while memberIds and memberPositions are read and written together in onTravelPositions
	 * and onShowPeople; map drawing happens after unlock.
	 */
	private Lock lock = new ReentrantLock();
	
	private TravelPositionDlg positionDialog = null;
	private MenuShare shareMenu = null;
	
	/**
	 * Called with true in onResume and false in onPause, so the location manager knows whether the
	 * map is in the foreground.
	 */
	private void sendLocationState(boolean onMap){
		Intent broadcastIntent = new Intent("com.qz.liang.toumaps.LocationManageRecv");
		broadcastIntent.putExtra("actionType", LocationManageRecv.MAP_LOCATION);
		broadcastIntent.putExtra("isMapLocation", onMap);
		sendBroadcast(broadcastIntent);
	}
	/*** 匹配位置和头像**/
	public List<PlanLocation> matchMemberPositions(List<Integer> ids,
			List<PlanLocation> positions) {
		// Keeps only positions whose user id is in ids, in the order of positions, and writes the
		// matching plan member's image into each kept position's note, changing the passed
		// objects. Example: ids [5, 7] and positions for users 5, 6 and 7 return the entries for 5
		// and 7. A position with no matching plan member is still kept, with its note unchanged.
		// Reads plan.getMembers(), so plan must be set.
		List<PlanLocation> users = new ArrayList<PlanLocation>();
		List<Member> dbMembers = plan.getMembers();
		for (PlanLocation position : positions) {
			if (ids.contains(position.getUserId())) {
				users.add(position);
				int userId = position.getUserId();
				for (Member dbMember : dbMembers) {
					if (dbMember.getMemberId() == userId) {
						position.setNote(dbMember.getImage());
						break;
					}
				}
			}
		}
		return users;
	}

	@Override
	public void onDeletePlanMem(int planId) {
		// A member being removed from a plan is handled like the whole plan being deleted. Owner
		// id 0 and an empty name are passed because onDeletePlan ignores them.
		this.onDeletePlan(planId, 0, "");
	}

	@Override
	public void onLocation(int planId, double latitude, double longitude,boolean isHelp) {
		// Only the first fix moves the camera. Later fixes move just the my-location marker, so a
		// map the user has panned is not pulled back.
		if (scenicLatLng == null) {
			scenicLatLng = new LatLng(latitude, longitude);
			mapView.moveTo(scenicLatLng);
		}
		scenicLatLng = new LatLng(latitude, longitude);
		mapView.setMyLocation(scenicLatLng);
	}

	@Override
	public void onExitPlanMem(int planId, int ownerId, int memId, String name,
			String image) {
		// Broadcasts for another plan, or arriving before the detail has loaded, are ignored.
		if (plan == null || plan.getPlanId() != planId) {
			return;
		}
		// The leaving member is removed from three places: the plan's members, the menu list items
		// and memberIds. Each removal is skipped if that place does not hold the id.
		Member mem = null;
		List<Member> planMems = plan.getMembers();
		for (Member planMem : planMems) {
			if (planMem.getMemberId() == memId) {
				mem = planMem;
				break;
			}
		}
		if (mem != null) {
			planMems.remove(mem);
		}
		MemberListItem member = null;
		for (MemberListItem item : members) {
			if (item.getUser().getMemberId() == memId) {
				member = item;
				break;
			}
		}
		if (member != null) {
			members.remove(member);
		}
		// memberIds is searched for an index and removed with remove(int), because passing memId
		// directly would pick the remove-by-index overload.
		int index = -1;
		for (int i = 0; i < memberIds.size(); i++) {
			if (memberIds.get(i).intValue() == memId) {
				index = i;
				break;
			}
		}
		if (index >= 0) {
			memberIds.remove(index);
		}
	}

	@Override
	public void onAgreePlanMem(int planId, int ownerId, int memId, String name,
			String image, String planTitle) {
		if (plan == null || plan.getPlanId() != planId) {
			return;
		}
		Member mem = null;
		List<Member> planMems = plan.getMembers();
		for (Member planMem : planMems) {
			if (planMem.getMemberId() == memId) {
				mem = planMem;
				break;
			}
		}
		// An unknown member is added with state 1 to the plan, to memberIds (only once) and to the
		// menu list, with the name replaced by the locally stored friend remark when that remark
		// is non-empty. A member already present only has its state set to 1.
		if (mem == null) {
			mem = new Member(memId, name, image,1);
			if(!memberIds.contains(memId)){
				memberIds.add(memId);
			}
			//从本地查找好友名称
			List<Friend> dbFriends = new AppPreferences(this).getFriends();
			for(Friend dbFriend:dbFriends){
				if(dbFriend.getId()==memId){
					String remark = dbFriend.getRemarkName();
					if(remark!=null&&!remark.equals("")){
						mem.setName(remark);
					}
					break;
				}
			}
			planMems.add(mem);
			members.add(new MemberListItem(false, mem));
		}else{
			mem.setState(1);
		}
		
	}

	@Override
	public void onDeletePlan(int planId, int ownerId, String planName) {
		if (plan == null || plan.getPlanId() != planId) {
			return;
		}
		// Reached also through onDeletePlanMem. Closing the activity is the whole reaction; no
		// plan state is cleared first.
		ToastUtil.showToast(this, "行程已被删除", Toast.LENGTH_SHORT);
		finish();
	}

	@Override
	public void onPlanDetail(DailyPlan plan) {
		this.plan = plan;
		// The list items are rebuilt while memberIds is only appended to. The current user's id is
		// skipped, so self never shows as a member.
		this.members.clear();
		List<Member> planMembers = plan.getMembers();
		int self = user.getId();
		for (Member member : planMembers) {
			int userId = member.getMemberId();
			if (self == userId) {
				continue;
			}
			memberIds.add(userId);
			MemberListItem memberItem = null;
			// This scans the same list for the same id, so it finds the member just read, or an
			// earlier duplicate with that id. Example: members 3, 8 with self 3 yields one item
			// for member 8.
			for (Member planMember : planMembers) {
				if (userId == planMember.getMemberId()) {
					memberItem = new MemberListItem(true, planMember);
					members.add(memberItem);
					break;
				}
			}
		}
		// Fetches positions right away instead of waiting for the next polling tick, so markers
		// appear as soon as the plan is known.
		planManager.pollNow();
	}

	@Override
	public void onPlanList(List<Plan> plans) {
		// Only the first plan is used, and an empty list leaves plan null. Before loading it, a
		// HELP_POSITION broadcast with isHelp false is sent for that plan id.
		if (plans.size() > 0) {
			Intent broadcastIntent = new Intent("com.qz.liang.toumaps.LocationManageRecv");
			broadcastIntent.putExtra("actionType", LocationManageRecv.HELP_POSITION);
			broadcastIntent.putExtra("planId",
					plans.get(0).getPlanId());
			broadcastIntent.putExtra("isHelp", false);
			sendBroadcast(broadcastIntent);
			planManager.loadPlanDetail(plans.get(0).getPlanId());
		}
	}

	@Override
	public void onTravelPositions(List<PlanLocation> positions,ParkingPosition park,RejoinLocation rejoin) {
		List<PlanLocation> visiblePositions = null;
		lock.lock();
		memberPositions.clear();
		// The cache is replaced whole, not merged, so members missing from this poll disappear
		// from the map.
		memberPositions.addAll(positions);
		visiblePositions = matchMemberPositions(memberIds, memberPositions);
		lock.unlock();
		mapView.setMemPosList(visiblePositions);
		mapView.setParking(park);
		mapView.setRejoin(rejoin);
	}


	@Override
	public void onLocationUpdated(boolean cancelled,int x,int y,long time) {
		// A cancelled update removes the rejoin marker. Otherwise the marker is placed at screen
		// point x, y, and the position is reported only when time is not negative and neither
		// coordinate is 0.
		if(cancelled){
			mapView.removeRejoin();
		}else{
			mapView.setRejoin(x, y, time);
			LatLng latlng = mapView.screenToLatlng(x, y);
			if(time>=0&&latlng.latitude!=0&&latlng.longitude!=0){
				planManager.reportPosition(latlng.latitude, latlng.longitude, time);
			}
		}
	}

	@Override
	public void onTitleMenuCmd(int cmd) {
	}

	@Override
	public void onHelpMenuChange(boolean show) {
		mapView.setHelpState(show);
	}


	@Override
	public void onShowPeople(List allMems) {
		// Uses the same lock as onTravelPositions, so a poll result cannot swap memberPositions
		// while memberIds is half rebuilt. The list is cast to MemberListItem, so it must hold
		// only such items.
		lock.lock();
		memberIds.clear();
		for(MemberListItem mem:(List<MemberListItem>)allMems){
			if(mem.isVisible()){
				memberIds.add(mem.getUser().getMemberId());
			}
		}
		List<PlanLocation> needLocations = matchMemberPositions(memberIds, memberPositions);
		lock.unlock();
		mapView.setMemPosList(needLocations);
	}
	
	@Override
	public void onPositionSelected(int which) {
		// Both actions need a location fix. Without one a toast is shown and nothing else happens.
		LatLng latlng = mapView.getMyLocation();
		if(latlng==null){
			ToastUtil.showToast(this, "定位中", Toast.LENGTH_SHORT);
			return;
		}
		if(which == 130){
			//移到当前位置
			mapView.moveTo(latlng);
		}else if(which == 129){
			//停车位置
			if(this.plan==null){
				ToastUtil.showToast(this, "当前没有出行计划", Toast.LENGTH_SHORT);
				return;
			}
			// The parking marker is drawn locally at once and then sent to the tracker, without
			// waiting for the next poll to echo it back.
			ParkingPosition pp = new ParkingPosition(plan.getPlanId(),user.getId(),true,latlng.latitude,latlng.longitude);
			mapView.setParking(pp);
			planManager.setParking(latlng);
		}
	}

	@Override
	public void onDeletePos(DeletePosRequest request) {
		// The position dialog is closed first. Types 3 and 2 then ask for confirmation with the
		// request as the tag, which comes back in onComDialogResp; any other type just closes the
		// dialog.
		positionDialog.dismiss();
		switch(request.getType()){
		case 3://集合位置
			ComDialog rejoinDialog = new ComDialog(this);
			rejoinDialog.setTag(request);
			rejoinDialog.setText("确定删除集合位置吗?");
			rejoinDialog.setListener(this);
			rejoinDialog.show();
			break;
		case 2://停车位置
			ComDialog parkingDialog = new ComDialog(this);
			parkingDialog.setTag(request);
			parkingDialog.setText("确定删除停车位置吗?");
			parkingDialog.setListener(this);
			parkingDialog.show();
			break;
		}
		
	}
	
	@Override
	public void onComDialogResp(ComDialog dialog, Object tag, int which) {
		// Only STATE_OK confirms. Any other response leaves both markers in place.
		if(which==ComDialog.STATE_OK){
			List<PlanLocation> backup = new ArrayList<PlanLocation>();
			backup.addAll(memberPositions);
			// The cast holds because the only ComDialogs in this class that report to this
			// listener are created in onDeletePos with a DeletePosRequest tag.
			DeletePosRequest request = (DeletePosRequest)tag;
			switch(request.getType()){
			case 3://集合位置
				// Each removal clears the marker locally and then asks the tracker to remove the
				// position on its side.
				mapView.removeRejoin();
				planManager.removeRejoinPos();
				break;
			case 2://停车位置
				mapView.setParking(null);
				planManager.removeParking();
				break;
			}
		}
	
	}
	
	@Override
	public void onContactsLoaded(List<PlanLocation> positions,
			ParkingPosition parking,RejoinLocation rejoin) {
		// Fills the shared position dialog before showing it. The creator flag is true only when
		// the plan owner id equals the current user id, so plan and user must both be set here.
		positionDialog.setCenterPos(mapView.getMyLocation());
		positionDialog.setPlanDetail(plan);
		positionDialog.setMemPosList(positions);
		positionDialog.setParkPos(parking);
		positionDialog.setRejoinLocation(rejoin);
		positionDialog.setCreateor(plan.getOwnerId()==user.getId());
		positionDialog.show();
	}

	/**
	 * These ids are given to the satellite menu items in onCreate and compared in eventOccured.
	 */
	private final int menuShareId = 1;
	private final int menuEditId = 2;
	private final int menuAccountId = 3;
	
	@Override
	public void eventOccured(int event) {
		if(event == menuShareId){
			//分享
			if(shareMenu==null){
				// The share menu is created once and reused; the scenic id is set again on every
				// open.
				shareMenu = new MenuShare(this);
			}
			shareMenu.setScenicId(scenicId);
			shareMenu.show();
		}else if(event == menuEditId){
			//当前计划
			if(plan == null){
				ToastUtil.showToast(this, "当前时间没有行程", Toast.LENGTH_SHORT);
				return;
			}
			Intent planIntent = new Intent(this, EditPlanActivity.class);
			planIntent.putExtra("id", plan.getPlanId());
			startActivityForResult(planIntent, 0);
		}else if(event == menuAccountId){
			//跳转
			if(user==null){
				startActivity(new Intent(this,LoginActivity.class));
			}else{
				startActivity(new Intent(this,AccountActivity.class));
			}
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both mark buttons need a plan. The position menu is built once and reused, while the
		// people menu is rebuilt on every click so that it shows the current members list.
		case R.id.btnPosMark:{
			if(plan==null){
				ToastUtil.showToast(this, "当前没有行程", Toast.LENGTH_SHORT);
				return;
			}
			if(markMenu==null){
				markMenu = new TitleMenuMark(this);
				markMenu.setListener(this);
			}
			markMenu.showAt(v);
		}break;
		case R.id.btnPeopleMark:{
			if(plan==null){
				ToastUtil.showToast(this, "当前没有行程", Toast.LENGTH_SHORT);
				return;
			}
			TitleMenuPeople markPeople = new TitleMenuPeople(this);
			markPeople.setRejoinListener(this);
			markPeople.setListener(this);
			markPeople.setSimpleMapMode(false);
			markPeople.setMemberList(members);
			if(plan==null){
				markPeople.setCreator(false);;
			}else{
				markPeople.setCreator(plan.getOwnerId()==user.getId());
			}
			markPeople.showAt(v);
		}break;
		case R.id.back:{
			this.finish();
		}break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);

		TextView titleText = (TextView) findViewById(R.id.tvTitle);
		titleText.setText("");
		
		mapView = (TravelMapView) findViewById(R.id.map);
		mapView.setOnMapClickListener(this);
		
		Bundle bundle = getIntent().getExtras();
		// The scenic values are read only when all three extras are present. Otherwise scenicId
		// stays 0 and scenicLatLng stays null until the first location fix.
		if (!IntentExtras.hasExtras(getIntent(),
				new String[] { "scenic_id", "lng", "lat" })) {
		} else {
			scenicId = bundle.getInt("scenic_id", 0);
			scenicLatLng = new LatLng(bundle.getDouble("lat", 0),
					bundle.getDouble("lng", 0));
			mapView.moveTo(scenicLatLng);
		}
		//行程 用户
		user = new AppPreferences(this).getAccount();
		//定位
		locationReceiver = new LocationClientRecv();
		locationReceiver.setListener(this);
		registerReceiver(locationReceiver, locationFilter);
		//可见模式
		ToggleButton toggleButtonLocation = (ToggleButton)this.findViewById(R.id.tb_visi_mode);
		toggleButtonLocation.setOnCheckedChangeListener(new MapModeSwitchListener(this));
		// The toggle starts from the app-wide AppState.visibleMode, so the visible mode carries
		// over between screens.
		toggleButtonLocation.setChecked(AppState.visibleMode);
		
		positionDialog = new TravelPositionDlg(this);
		positionDialog.setListener(this);
		
		SatelliteMenu menu = (SatelliteMenu) findViewById(R.id.satelliteMenu);
		menu.setMainImage(R.drawable.ic_sate_menu);
		List<SatelliteMenuItem> items = new ArrayList<SatelliteMenuItem>();
		// Items are added in the order account, edit, share, spread over 110 degrees and opened in
		// 400 ms, and the menu closes after an item is clicked.
		items.add(new SatelliteMenuItem(menuAccountId, R.drawable.ic_menu_people));
		items.add(new SatelliteMenuItem(menuEditId, R.drawable.ic_menu_plan));
		items.add(new SatelliteMenuItem(menuShareId, R.drawable.ic_menu_share));
		menu.addItems(items);
		//size distance
		Resources resource = getResources();
		menu.setMainImangeSize(resource.getDimensionPixelSize(R.dimen.sate_menu_main_size)
				, resource.getDimensionPixelSize(R.dimen.sate_menu_main_size));
		menu.setItemSize(resource.getDimensionPixelSize(R.dimen.sate_menu_item_size)
				, resource.getDimensionPixelSize(R.dimen.sate_menu_item_size));
		menu.setSatelliteDistance(resource.getDimensionPixelSize(R.dimen.sate_menu_item_dis));
		menu.setTotalSpacingDegree(110);
		menu.setExpandDuration(400);
		menu.setCloseItemsOnClick(true);
		menu.setOnItemClickedListener(this);
		//mark menu
		findViewById(R.id.btnPosMark).setOnClickListener(this);
		findViewById(R.id.btnPeopleMark).setOnClickListener(this);
		//back
		findViewById(R.id.back).setOnClickListener(this);
		
		// The receiver fields below are created when the object is constructed, before onCreate,
		// so they already exist at this point.
		agreePlanReceiver.setListener(this);
		registerReceiver(agreePlanReceiver, new IntentFilter("com.qz.liang.toumaps.broadcast.plan.AgreePlanMemRecv"));
		
		exitPlanReceiver.setListener(this);
		registerReceiver(exitPlanReceiver, new IntentFilter("com.qz.liang.toumaps.broadcast.plan.ExitPlanMemRecv"));
		
		deletePlanReceiver.setListener(this);
		registerReceiver(deletePlanReceiver, new IntentFilter("com.qz.liang.toumaps.broadcast.plan.DeletePlanRecv"));
		
		deletePlanMemReceiver.setListener(this);
		registerReceiver(deletePlanMemReceiver, new IntentFilter("com.qz.liang.toumaps.broadcast.plan.DeletePlanMemRecv"));
		
		// The tracker is set up last, after the views, the dialog and the receivers, and
		// fetchPlans starts the chain onPlanList, loadPlanDetail, onPlanDetail, pollNow,
		// onTravelPositions.
		planManager = new PlanTracker(this);
		planManager.setListener(this);
		planManager.fetchPlans();
	}
	@Override
	protected void onDestroy() {
		// Unregisters each of the five receivers that onCreate registered.
		unregisterReceiver(locationReceiver);
		unregisterReceiver(agreePlanReceiver);
		unregisterReceiver(exitPlanReceiver);
		unregisterReceiver(deletePlanReceiver);
		unregisterReceiver(deletePlanMemReceiver);
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Polling stops and the map-location state is switched off while the screen is not in the
		// foreground; onResume turns both back on.
		planManager.disablePolling();
		sendLocationState(false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		planManager.enablePolling();
		sendLocationState(true);
	}
	//计划receiver
	private AgreePlanMemRecv agreePlanReceiver = new AgreePlanMemRecv();
	private ExitPlanMemRecv exitPlanReceiver = new ExitPlanMemRecv();
	private DeletePlanRecv deletePlanReceiver = new DeletePlanRecv();
	private DeletePlanMemRecv deletePlanMemReceiver = new DeletePlanMemRecv();
}
