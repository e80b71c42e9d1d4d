/*
 * Shows a simple map with the members of the user's first plan, plus parking and rejoin markers,
 * and recentres on location updates while resumed. onCreate registers the plan broadcast receivers
 * and asks PlanTracker for plans; onPlanList picks the first plan, and onPlanDetail fills members
 * and memberIds, then polls. Each batch reaches onTravelPositions, which keeps the full list in
 * positionList and draws only members whose ids are in memberIds; onShowPeople rewrites that set
 * and redraws from the stored list. Membership broadcasts edit the current plan's member lists,
 * and deletion broadcasts close the screen.
 */
package com.qz.liang.toumaps.activity.travel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.baidu.mapapi.model.LatLng;
import com.qz.liang.toumaps.R;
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
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.entity.contact.Friend;
import com.qz.liang.toumaps.entity.location.MemberListItem;
import com.qz.liang.toumaps.entity.location.RejoinLocation;
import com.qz.liang.toumaps.entity.location.request.DeletePosRequest;
import com.qz.liang.toumaps.entity.plan.DailyPlan;
import com.qz.liang.toumaps.entity.plan.Member;
import com.qz.liang.toumaps.entity.plan.Plan;
import com.qz.liang.toumaps.entity.travel.ParkingPosition;
import com.qz.liang.toumaps.entity.travel.PlanLocation;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.widget.dialog.ComDialog;
import com.qz.liang.toumaps.widget.dialog.OnComDialogListener;
import com.qz.liang.toumaps.widget.dialog.ToastUtil;
import com.qz.liang.toumaps.widget.dialog.map.TravelPositionDlg;
import com.qz.liang.toumaps.widget.dialog.map.TravelPositionDlg.OnTravelPosDlgListener;
import com.qz.liang.toumaps.widget.map.SimpleMap;
import com.qz.liang.toumaps.widget.map.travel.menu.TitleMenuPeople;
import com.qz.liang.toumaps.widget.map.travel.menu.TitleMenuPeople.OnTitleMenuPeopleListener;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 快速定位界面
 * 
 *
 */
@SuppressLint("SimpleDateFormat")
public class SimpleModeTravelActivity extends Activity implements
		OnClickListener, AgreePlanMemListener,DeletePlanMemListener,DeletePlanListener,
		ExitPlanMemListener, LocationClientListener,PlanListener,
		MapClickListener,OnComDialogListener,OnTravelPosDlgListener,OnTitleMenuPeopleListener{
	
	/**定位结果接收器*/
	private LocationClientRecv locationReceiver=null;
	/**定位结果接收意图*/
	private IntentFilter filter=new IntentFilter("com.qz.liang.toumaps.LocationClientRecv");
	/**行程控制器*/
	PlanTracker planController=null;
	
	/**
	 * Its listener is SimpleModeSwitchListener; onResume re-syncs its checked state.
	 */
	private ToggleButton tb=null;

	/**当前行程*/
	private DailyPlan currentPlan=null;
	
	/**地图*/
	private SimpleMap map=null;
	
	/**当前用户*/
	private UserInfo currentUser=null;
	
	/**同行人*/
	private List members=new ArrayList<MemberListItem>();
	/**显示位置的同行人Id*/
	private List memberIds=new ArrayList<Integer>();
	
	/**收到的全部位置*/
	private List positionList=new ArrayList<PlanLocation>();
	/**停车位置*/
	private ParkingPosition parkPos=null;
	/**集合位置*/
	private RejoinLocation rejoinPos=null;
	/**位置对话框*/
	private TravelPositionDlg positionDialog=null;

	/**
	 * These four receivers get their listener and are registered in onCreate and unregistered in
	 * onDestroy, so they stay registered across pauses, unlike locationReceiver.
	 */
	private AgreePlanMemRecv agreeReceiver = new AgreePlanMemRecv();
	private ExitPlanMemRecv exitReceiver = new ExitPlanMemRecv();
	private DeletePlanRecv deleteReceiver = new DeletePlanRecv();
	private DeletePlanMemRecv deleteMemReceiver = new DeletePlanMemRecv();
	
	/**
	 * A disabled button is made unclickable and restyled rather than disabled, so only clicks are
	 * blocked.
	 */
	private void setButtonEnabled(int id,boolean enabled){
		Button btn=(Button) this.findViewById(id);
		btn.setClickable(enabled);
		if(enabled){
			btn.setBackgroundResource(R.drawable.bg_simple_map_btn_enable);
			btn.setTextColor(Color.WHITE);
		}else{
			btn.setBackgroundResource(R.drawable.bg_simple_map_btn_disable);
			btn.setTextColor(Color.parseColor("#4dc6c2"));
		}
	}
	
	@Override
	public void onDeletePlanMem(int planId) {
		// Routed to onDeletePlan with owner id 0 and an empty name. The screen closes only if the id
		// is the current plan's.
		onDeletePlan(planId, 0, "");
	}

	@Override
	public void onLocation(int planId,double lat, double lng, boolean isHelp) {
		 // Every location update recentres the map, whatever planId or isHelp is.
		 this.map.setCenterPos(new LatLng(lat, lng));
		 if(this.currentUser==null){
		
		 }
	}
	
	@Override
	public void onExitPlanMem(int planId, int ownerId,int memberId, String userName,String planTitle) {
		// Only events for the plan on screen apply; the leaving member is removed from the plan's
		// members, from the menu items and from memberIds.
		if(this.currentPlan!=null&&this.currentPlan.getPlanId()==planId){
			List temp=this.currentPlan.getMembers();
			Iterator iterator=temp.iterator();
			Member member=null;
			// member is reset to null after each miss, so after the loop it is non-null only on a
			// match; the loop below uses the same pattern.
			while(iterator.hasNext()){
				member=(Member) iterator.next();
				if(member.getMemberId()==memberId){
					break;
				}
				member=null;
			}
			if(member!=null){
				temp.remove(member);
			}

			iterator=this.members.iterator();
			MemberListItem res=null;
			while(iterator.hasNext()){
				res=(MemberListItem) iterator.next();
				if(res.getUser().getMemberId()==memberId){
					break;
				}
				res=null;
			}
			if(res!=null){
				members.remove(res);
			}
			
			// The index is found first because List.remove(int) removes by position;
			// remove(memberId) would treat the id as an index.
			int pos=-1;
			for(int i=0;i<memberIds.size();i++){
				// The cast unboxes the Integer, so == compares values rather than references.
				if((Integer) memberIds.get(i)==memberId){
					pos=i;
					break;
				}
			}
			if(pos!=-1){
				memberIds.remove(pos);
			}
		}
	}

	@Override
	public void onAgreePlanMem(int planId, int ownerId, int memberId,
			String userName, String imgPath,String planTitle) {
		// A known member only has its state set to 1. A new member is created with state 1 and
		// named by the friend's remark when one exists and is non-empty. It is added to the plan
		// and, as not visible, to the menu items, but not to memberIds, so its positions are not
		// drawn until chosen in the people menu.
		if(this.currentPlan!=null&&this.currentPlan.getPlanId()==planId){
			List temp=this.currentPlan.getMembers();
			Iterator iterator=temp.iterator();
			Member member=null;
			while(iterator.hasNext()){
				member=(Member) iterator.next();
				if(member.getMemberId()==memberId){
					break;
				}
				member=null;
			}
			if(member==null){
				member=new Member(memberId, userName, imgPath, 1);
				// The friend list is read from preferences on each event.
				List<Friend> friends=new AppPreferences(this).getFriends();
				for(Friend f:friends){
					if(f.getId()==memberId){
						String remark=f.getRemarkName();
						if(remark!=null && !remark.equals("")){
							member.setName(remark);
						}
						break;
					}
				}
				temp.add(member);
				this.members.add(new MemberListItem(false, member));
			}else{
				member.setState(1);
			}
		}
	}

	@Override
	public void onDeletePlan(int planId, int ownerId, String planName) {
		if(this.currentPlan!=null&&this.currentPlan.getPlanId()==planId){
				ToastUtil.showToast(this, "行程已被删除", Toast.LENGTH_SHORT);
				this.finish();
		}
	}	

	@Override
	public void onPlanDetail(DailyPlan detail) {
		// The detail replaces currentPlan and enables the plan button, which stays disabled until
		// now.
		this.currentPlan=detail;
		SimpleDateFormat sfm=new SimpleDateFormat("MM月dd日 HH:mm");
		((TextView)this.findViewById(R.id.tv_start_time)).setText("开始:"+sfm.format(new Date(detail.getStartTime())));
		((TextView)this.findViewById(R.id.tv_end_time)).setText("结束:"+sfm.format(new Date(detail.getEndTime())));
		this.setButtonEnabled(R.id.btn_go_plan, true);
		this.members.clear();
		List members=detail.getMembers();
		// currentUser must be non-null here. Every member except the current user is added to
		// memberIds and wrapped as a visible item; the inner search takes the first member with
		// that id.
		int currentUid=this.currentUser.getId();
		for(Object tmpMember:members){
			Member m=(Member) tmpMember;
			int id=m.getMemberId();
			if(currentUid!=id){
				this.memberIds.add(id);
				for(Object temp:members){
					m=(Member) temp;
					if(id==m.getMemberId()){
						MemberListItem item=new MemberListItem(true, m);
						this.members.add(item);
						break;
					}
				}
			}
		}
		// Requests positions at once instead of waiting for the next poll.
		this.planController.pollNow();
	}

	@Override
	public void onPlanList(List plans) {
		// Only the first plan is used. It is announced with actionType HELP_POSITION before its detail is
		// loaded. An empty list does nothing, so the plan button stays disabled.
		if(plans.size()>0){
			Intent intent=new Intent();
			intent.setAction("com.qz.liang.toumaps.LocationManageRecv");
			intent.putExtra("actionType", LocationManageRecv.HELP_POSITION);
			int planId = ((Plan)plans.get(0)).getPlanId();
			intent.putExtra("planId",planId);
			intent.putExtra("isHelp", false);
			sendBroadcast(intent);
			this.planController.loadPlanDetail(planId);
		}
	}

	@Override
	public void onTravelPositions(List positions,ParkingPosition park,RejoinLocation rejoin) {
		// The whole batch is stored, then the incoming list is reused as output: it is cleared and
		// refilled with the positions of members in memberIds only, each noted with that member's
		// image. Callers therefore must not pass positionList itself, which would be emptied
		// before it is copied.
		this.parkPos=park;
		this.positionList.clear();
		this.positionList.addAll(positions);
		this.rejoinPos=rejoin;
		positions.clear();
		// Before any plan detail arrives, the member list is empty and no notes are set.
		List tmpMembers=new ArrayList<Member>();
		if(this.currentPlan!=null){
			tmpMembers=this.currentPlan.getMembers();
		}
		// Locked on memberIds, which onShowPeople rewrites under the same lock.
		synchronized(this.memberIds){
			for(Object tmp:this.positionList){
					PlanLocation pos = (PlanLocation)tmp;
				if(this.memberIds.contains(pos.getUserId())){
					positions.add(pos);
					int userId=pos.getUserId();
					for(Object t:tmpMembers){
						Member m=(Member) t;
						if(m.getMemberId()==userId){
							pos.setNote(m.getImage());
							break;
						}
					}
				}
			}
		}
		// Parking and rejoin positions are passed through unfiltered.
		this.map.onRecvPosList(positions, park, rejoin);
	}

	@Override
	public void onContactsLoaded(List positions,ParkingPosition park,RejoinLocation rejoin) {
		// Uses the current map centre and plan; currentPlan and currentUser must be non-null here,
		// and the creator flag is set when the plan's owner is the current user.
		this.positionDialog.setCenterPos(this.map.getCenterPos());
		this.positionDialog.setPlanDetail(this.currentPlan);
		this.positionDialog.setMemPosList(positions);
		this.positionDialog.setParkPos(park);
		this.positionDialog.setRejoinLocation(rejoin);
		this.positionDialog.setCreateor(this.currentPlan.getOwnerId()==this.currentUser.getId());
		this.positionDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The people menu shows the members list in simple-map mode, with this activity as its
		// listener.
		case R.id.btnPeopleMark:
				TitleMenuPeople people=new TitleMenuPeople(this);
				people.setListener(this);
				people.setSimpleMapMode(true);
				people.setMemberList(members);
				people.showAt(v);
			break;
		case R.id.back:
			this.finish();
			break;
		case R.id.btn_go_plan:
			// Also checks currentPlan, since the button only becomes clickable after onPlanDetail.
			if(this.currentPlan!=null){
				Intent intent=new Intent(this,EditPlanActivity.class);
				intent.putExtra("id", this.currentPlan.getPlanId());
				this.startActivityForResult(intent, 0);
			}
			break;
		case R.id.btn_go_scenic:
			this.startActivity(new Intent(this,MapActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_mode_travel);
		((TextView)findViewById(R.id.tvTitle)).setText(getResources().getText(R.string.quick_locate).toString());
	
		this.findViewById(R.id.btnPeopleMark).setOnClickListener(this);
		map=(SimpleMap) this.findViewById(R.id.simple_map);
		map.setListener(this);
		// Help state starts from AppState.helpMode; onHelpMenuChange updates it later.
		map.setHelpState(AppState.helpMode);
		
		tb=(ToggleButton) this.findViewById(R.id.tb_visi_mode);
		tb.setOnCheckedChangeListener(new SimpleModeSwitchListener(this));
		
		// Created here but registered only between onResume and onPause.
		locationReceiver=new LocationClientRecv();
		locationReceiver.setListener(this);
		// Read once; onPlanDetail, onContactsLoaded and the parking command depend on it.
		this.currentUser=new AppPreferences(this).getAccount();
		
		this.findViewById(R.id.back).setOnClickListener(this);
		this.setButtonEnabled(R.id.btn_go_plan, false);
		this.findViewById(R.id.btn_go_plan).setOnClickListener(this);
		this.setButtonEnabled(R.id.btn_go_scenic, true);
		this.findViewById(R.id.btn_go_scenic).setOnClickListener(this);
		
		this.positionDialog=new TravelPositionDlg(this);
		this.positionDialog.setListener(this);

		this.agreeReceiver.setListener(this);
		registerReceiver(this.agreeReceiver, new IntentFilter("com.qz.liang.toumaps.broadcast.plan.AgreePlanMemRecv"));
		this.exitReceiver.setListener(this);
		registerReceiver(this.exitReceiver, new IntentFilter("com.qz.liang.toumaps.broadcast.plan.ExitPlanMemRecv"));
		this.deleteReceiver.setListener(this);
		registerReceiver(this.deleteReceiver, new IntentFilter("com.qz.liang.toumaps.broadcast.plan.DeletePlanRecv"));
		this.deleteMemReceiver.setListener(this);
		registerReceiver(this.deleteMemReceiver, new IntentFilter("com.qz.liang.toumaps.broadcast.plan.DeletePlanMemRecv"));
		
		// fetchPlans starts the chain onPlanList, loadPlanDetail, onPlanDetail, pollNow.
		this.planController=new PlanTracker(this);
		this.planController.setListener(this);
		this.planController.fetchPlans();
	}

	@Override
	public void onDeletePos(DeletePosRequest req) {
		 this.positionDialog.dismiss();
		// Type 2 is parking and 3 is rejoin; any other type only closes the dialog. The request is
		// tagged on the ComDialog and comes back in onComDialogResp.
		switch(req.getType()){
		case 2:
			ComDialog dia=new ComDialog(this);
			dia.setTag(req);
			dia.setText("确定删除停车位置吗?");
			dia.setListener(this);
			dia.show();
			break;
		case 3:
			dia=new ComDialog(this);
			dia.setTag(req);
			dia.setText("确定删除集合位置吗?");
			dia.setListener(this);
			dia.show();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The four plan receivers are unregistered here; locationReceiver is handled in onPause.
		this.unregisterReceiver(this.agreeReceiver);
		this.unregisterReceiver(this.exitReceiver);
		this.unregisterReceiver(this.deleteReceiver);
		this.unregisterReceiver(this.deleteMemReceiver);
		super.onDestroy();
	}

	@Override
	public void onHelpMenuChange(boolean isOpen) {
		this.map.setHelpState(isOpen);
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    // Polling and location updates stop while paused; the unregister here matches the register
	    // in onResume.
	    this.planController.disablePolling();
	    this.unregisterReceiver(locationReceiver);
	    MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    // The toggle is re-synced with AppState.visibleMode on every resume.
	    this.tb.setChecked(AppState.visibleMode);
	    this.registerReceiver(this.locationReceiver, this.filter);
	    this.planController.enablePolling();
	    MobclickAgent.onResume(this);
	}

	@Override
	public void onShowPeople(List members) {
		// memberIds is rebuilt from the items flagged visible.
		synchronized(this.memberIds){
			this.memberIds.clear();
			for(Object tmp:members){
				MemberListItem mem=(MemberListItem)tmp;
				if(mem.isVisible()){
					this.memberIds.add(mem.getUser().getMemberId());
				}
			}
		}
		List positions=new ArrayList<PlanLocation>();
		positions.addAll(this.positionList);
		// Redraws from a copy of all positions.
		this.onTravelPositions(positions, this.parkPos, this.rejoinPos);
	}

	@Override
	public void onTitleMenuCmd(int cmd) {
		// Any other command is ignored.
		switch(cmd){
		// CMD_SET_PARKING parks at the map centre. It needs a located centre and a plan. The marker is
		// drawn locally before setParking is sent.
		case TitleMenuPeople.CMD_SET_PARKING:
			LatLng pos= this.map.getCenterPos();
			if(pos==null){
				ToastUtil.showToast(SimpleModeTravelActivity.this, "定位中", Toast.LENGTH_SHORT);
			}else{
				if(this.currentPlan==null){
					ToastUtil.showToast(SimpleModeTravelActivity.this, "当前没有出行计划", Toast.LENGTH_SHORT);
					break;
				}
				// The marker is built from the plan id, the current user's id and the map centre.
				this.map.setParkingLication(new ParkingPosition(this.currentPlan.getPlanId(), this.currentUser.getId(), true, pos.latitude, pos.longitude));
				this.planController.setParking(pos);
			}
			break;
		}
	}

	@Override
	public void onComDialogResp(ComDialog dia, Object tag,int code) {
		// STATE_OK confirms. Local state is cleared and the map redrawn from a copy before the
		// server call removes the position.
		switch(code){
		case ComDialog.STATE_OK:
			// A copy is needed because onTravelPositions clears its argument after copying it into
			// positionList; passing positionList itself would wipe every stored position.
			List temp=new ArrayList<PlanLocation>();
			temp.addAll(this.positionList);
			DeletePosRequest req=(DeletePosRequest) tag;
			switch(req.getType()){
			// The types match onDeletePos: 2 removes parking, 3 removes the rejoin position.
			case 2:
				this.parkPos=null;
				 this.onTravelPositions(temp, null, this.rejoinPos);
				 this.planController.removeParking();
				break;
			case 3:
				this.rejoinPos=null;
				this.onTravelPositions(temp, this.parkPos,null);
				this.planController.removeRejoinPos();
				break;
			}
			break;
		}
	}

}
