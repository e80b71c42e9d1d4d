/*
 * Shows one of two plan lists: plans the user created and plans the user was invited to. Each list
 * is cached and reused when its tab is reopened. PlanListLoader fetches a list and hands it back
 * through onListLoaded, which keeps it only if its type is still the one on screen. Four broadcast
 * receivers are registered in onCreate and removed in onDestroy. Their callbacks clear or prune
 * the caches so that the next switch or reload fetches fresh data. Deleting takes three steps: a
 * long press stores selectedPlan, a menu tap opens a confirmation dialog, and confirming deletes
 * remotely and prunes the local lists.
 */
package com.qz.liang.toumaps.activity.plan;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.adapter.plan.PlanListAdapter;
import com.qz.liang.toumaps.broadcast.plan.DeletePlanListener;
import com.qz.liang.toumaps.broadcast.plan.DeletePlanMemListener;
import com.qz.liang.toumaps.broadcast.plan.DeletePlanMemRecv;
import com.qz.liang.toumaps.broadcast.plan.DeletePlanRecv;
import com.qz.liang.toumaps.broadcast.plan.ModifyPlanListener;
import com.qz.liang.toumaps.broadcast.plan.ModifyPlanRecv;
import com.qz.liang.toumaps.broadcast.plan.PlanAddMemListener;
import com.qz.liang.toumaps.broadcast.plan.PlanAddMemRecv;
import com.qz.liang.toumaps.broadcast.travel.RejoinHandlerRecv;
import com.qz.liang.toumaps.business.plan.PlanListListener;
import com.qz.liang.toumaps.business.plan.PlanListLoader;
import com.qz.liang.toumaps.entity.plan.Plan2;
import com.qz.liang.toumaps.entity.status.MenuItem;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.widget.dialog.ComDialog;
import com.qz.liang.toumaps.widget.dialog.OnComDialogListener;
import com.qz.liang.toumaps.widget.dialog.TextMenuDialog;
import com.qz.liang.toumaps.widget.dialog.TextMenuDialog.OnTextMenuDialogClickListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlanListActivity extends Activity implements OnClickListener,OnItemClickListener,
												          OnItemLongClickListener,DeletePlanMemListener,
												          DeletePlanListener,ModifyPlanListener,
												          PlanAddMemListener,PlanListListener,
												          OnComDialogListener,OnTextMenuDialogClickListener{
	private PlanListLoader planManager=null;
	private PlanListAdapter planAdapter=null;
	
	/**
	 * The list handed to the adapter. It stays null until the first onListLoaded, and after that
	 * it is the same object as the cache for currentType.
	 */
	private List currentList=null;
	private List joinedPlans=new ArrayList();//我被邀请到的计划
	private List createdPlans =new ArrayList();//我创建的计划
	/**
	 * -1 matches neither list type, so the first switchList call in onCreate never returns early.
	 */
	private int currentType=-1;
	
	private Button createButton=null;
	private Button joinButton=null;
	
	private TextMenuDialog menuDialog=null;
	private Plan2 selectedPlan=null;//弹出菜单时赋值
	
	/**
	 * Each receiver is registered with an action equal to its class name, so a broadcast reaches
	 * it only when sent with that exact name.
	 */
	private PlanAddMemRecv addMemReceiver =new PlanAddMemRecv();
	private DeletePlanRecv deleteReceiver    =new DeletePlanRecv();
	private ModifyPlanRecv modifyReceiver    =new ModifyPlanRecv();
	private DeletePlanMemRecv deleteMemReceiver=new DeletePlanMemRecv();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plan_list);

		((TextView)findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.trivel_schedule));

		planManager=new PlanListLoader(this);
		planManager.setListener(this);
		planAdapter=new PlanListAdapter(this);
		
		ListView listView=(ListView)findViewById(R.id.listview);
		listView.setAdapter(planAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		
		findViewById(R.id.v_add_plan).setOnClickListener(this);
		createButton=(Button)findViewById(R.id.btn_create_list);
		createButton.setOnClickListener(this);
		joinButton=(Button)findViewById(R.id.btn_recv_list);
		joinButton.setOnClickListener(this);
		
		findViewById(R.id.back).setOnClickListener(this);
		
		//注册邀请成功返回的广播
		addMemReceiver.setListener(this);
		registerReceiver(addMemReceiver, new IntentFilter(PlanAddMemRecv.class.getName()));
		
		//注册删除计划返回广播
		deleteReceiver.setListener(this);
		registerReceiver(deleteReceiver, new IntentFilter(DeletePlanRecv.class.getName()));
		
		//接收修改计划广播
		modifyReceiver.setListener(this);
		registerReceiver(modifyReceiver, new IntentFilter(ModifyPlanRecv.class.getName()));
		
		//注册删除成员广播
		deleteMemReceiver.setListener(this);
		registerReceiver(deleteMemReceiver, new IntentFilter(DeletePlanMemRecv.class.getName()));
		
		//显示所有创建的计划
		switchList(PlanListLoader.CREATED_TYPE);
	}
	
	@Override
	protected void onDestroy() {
		//取消所有注册的广播
		unregisterReceiver(addMemReceiver);
		unregisterReceiver(deleteReceiver);
		unregisterReceiver(modifyReceiver);
		unregisterReceiver(deleteMemReceiver);
		super.onDestroy();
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
	
	/**
	 * 切换显示哪个计划列表
	 * 
	 * @param type
	 */
	private void switchList(int type){
		// Tapping the tab that is already shown does nothing, so it neither reloads nor resets the
		// list.
		if(type==currentType)   return;	
		// Any other type is ignored, and currentType keeps its old value.
		if(type!=PlanListLoader.RECEIVED_TYPE && type!=PlanListLoader.CREATED_TYPE)  return;
		// currentType is set before the cache is shown or loadList is called, so that onListLoaded
		// accepts the list for this type.
		currentType=type;
		if(type==PlanListLoader.RECEIVED_TYPE){
			createButton.setBackgroundResource(R.drawable.ic_create_plan);
			joinButton.setBackgroundResource(R.drawable.ic_my_join_plan_f);
			// A non-empty cache is shown at once with no remote request. An empty cache, such as
			// one cleared by onPlanAddMem or onModifyPlan, falls through to loadList below.
			if(joinedPlans.size()>0){
				onListLoaded(type, joinedPlans);
				return;
			}
		}else{
			createButton.setBackgroundResource(R.drawable.ic_create_plan_f);
			joinButton.setBackgroundResource(R.drawable.ic_my_join_plan);
			if(createdPlans.size()>0){
				onListLoaded(type, createdPlans);
				return;
			}
		}
		//从远程查询从前更新
		planManager.loadList(currentType);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.btn_create_list:
			switchList(PlanListLoader.CREATED_TYPE);
			break;
		case R.id.btn_recv_list:
			switchList(PlanListLoader.RECEIVED_TYPE);
			break;
		case R.id.v_add_plan:
			startActivityForResult(new Intent(this, PlanBaseInfoActivity.class),
				0);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent =new Intent(this, EditPlanActivity.class);
		// Position indexes currentList, the same list object given to the adapter by setPlans, so
		// row and plan line up.
		intent.putExtra("id", ((Plan2)(currentList.get(position))).getPlanId());
		startActivityForResult(intent, 0);
	}

	/**
	 * 弹出菜单删除计划关联
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The menu is built once, holding a single "delete plan" item with id 0, and reused on
		// later long presses.
		if(menuDialog ==null){
			menuDialog =new TextMenuDialog(this);
			ArrayList items=new ArrayList();
			items.add(new MenuItem(0,"删除计划"));
			menuDialog.setItems(items);
			menuDialog.setListener(this);
		}
		// Kept so onComDialogResp knows which plan the confirmation is about.
		selectedPlan=(Plan2)currentList.get(position);
		menuDialog.show();
		// Returning true consumes the long press, so onItemClick does not also open the plan.
		return true;
	}
	
	/**
	 * 计划列表加载完成
	 * 
	 * param type：
	 *             加载完成了哪个类型计划列表
	 * param list：
	 *             对应的类型计划列表
	 */
	@Override
	public void onListLoaded(int type,List list){
		// A result for a tab the user has already left is dropped entirely, and its cache stays
		// unchanged.
		if(type==currentType){
			currentList=list;
			// For RECEIVED_TYPE, joinedPlans and currentList become the same list object.
			// Removing from one therefore changes the displayed list too.
			if(type==PlanListLoader.RECEIVED_TYPE)
				joinedPlans=list;
			else
				createdPlans=list;
			// The hide-status flag is true only for the created-plans list.
			planAdapter.setHideStatus(type==PlanListLoader.CREATED_TYPE);
			planAdapter.setPlans(currentList);
		}
	}

	@Override
	public void onComDialogResp(ComDialog dialog, Object tag, int which) {
		// STATE_OK confirms. The local lists are pruned right after the remote delete is
		// requested, without waiting for its result.
		if(which ==ComDialog.STATE_OK){
			planManager.deletePlan(selectedPlan.getPlanId());
			// currentList is the same object as one of the two caches, so one of the following
			// removes finds nothing. A remove of an absent element just returns false.
			currentList.remove(selectedPlan);
			joinedPlans.remove(selectedPlan);
			createdPlans.remove(selectedPlan);

			planAdapter.notifyDataSetChanged();
			//隐藏对应的来自邀请入群对话的邀请框
			RejoinHandlerRecv.sendRemoveRejoin(this,selectedPlan.getPlanId());
		}
	}

	/**
	 * 邀请成员成功，取缓存中自己创建的计划
	 */
	@Override
	public void onPlanAddMem(int planId, int ownerId) {
		// Compares ownerId with the stored account id to choose which cache to clear. An empty
		// cache makes switchList load that type from remote.
		if(ownerId==new AppPreferences(this).getAccount().getId())
			createdPlans.clear();
		else
			joinedPlans.clear();
		
		planAdapter.notifyDataSetChanged();
		//重新从远程加载
		planManager.loadList(currentType);
	}

	@Override
	public void onDeletePlan(int planId, int ownerId, String planName) {
		Plan2 plan=null;
		// Only joinedPlans is searched, by plan id; ownerId and planName are not read, and
		// createdPlans is left untouched.
		for(Iterator i=joinedPlans.iterator();i.hasNext();){
			Plan2 item=(Plan2)i.next();
			if(item.getPlanId()==planId){
				plan=item;
				break;
			}
		}
		//若所删除计划在缓存 则从缓存及显示列表中删除
		if(plan!=null){
			joinedPlans.remove(plan);
			// Only the RECEIVED_TYPE view shares its list with joinedPlans, so only that view
			// needs a refresh after the removal.
			if(currentType==PlanListLoader.RECEIVED_TYPE)
				planAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void OnClick(MenuItem item) {
		ComDialog comDialog = new ComDialog(this);
		comDialog.setText("要删除该计划吗?");	
		comDialog.setListener(this);	
		comDialog.show();
	}

	@Override
	public void onModifyPlan(int planId, int ownerId, String planName) {
		//由于我接受的计划需要在这里响应时间的修改，先清除joinedPlans确保能从远程重新加载
		joinedPlans.clear();
		// If the created tab is shown, the received list is fetched later, when switchList finds
		// its cache empty.
		if(currentType==PlanListLoader.RECEIVED_TYPE){
			planAdapter.notifyDataSetChanged();
			planManager.loadList(PlanListLoader.RECEIVED_TYPE);
		}
	}

	@Override
	public void onDeletePlanMem(int planId) {
		//本地的删除计划跟本地的删除成员逻辑一样，重用它
		onDeletePlan(planId, 0, "");
	}
}
