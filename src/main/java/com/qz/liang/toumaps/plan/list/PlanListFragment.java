/*
 * Shows the user's travel plans in two tabs, created and received, each cached in its own list so
 * a tab switch can reuse earlier results. switchList sets the tab and then either shows a
 * non-empty cache through onListLoaded or asks PlanListLoader to fetch. A fetched result comes
 * back to onListLoaded, which copies it into the matching cache and hands that cache to the
 * adapter as currentList. Four receivers, registered in onCreateView and unregistered in
 * onDestroy, clear or prune the caches when plans, membership or members change, and they refetch
 * only the type on screen. A tap opens EditPlanActivity, while a long press, a menu click and a
 * confirm dialog delete a plan.
 */
package com.qz.liang.toumaps.plan.list;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.activity.plan.EditPlanActivity;
import com.qz.liang.toumaps.activity.plan.PlanBaseInfoActivity;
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
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.entity.plan.Plan2;
import com.qz.liang.toumaps.entity.status.MenuItem;
import com.qz.liang.toumaps.fragment.LoginCheckFragment;
import com.qz.liang.toumaps.widget.dialog.ComDialog;
import com.qz.liang.toumaps.widget.dialog.OnComDialogListener;
import com.qz.liang.toumaps.widget.dialog.TextMenuDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 旅游计划列表
 */
public class PlanListFragment extends LoginCheckFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, DeletePlanMemListener,
        DeletePlanListener, ModifyPlanListener, PlanAddMemListener,
        PlanListListener, OnComDialogListener, TextMenuDialog.OnTextMenuDialogClickListener {
    /**
     * Plan list with two tabs. joinedPlans caches the RECEIVED_TYPE results and createdPlans the
     * CREATED_TYPE results.
     */
    private View rootView = null;
    private PlanListLoader planManager = null;
    private PlanListAdapter planAdapter = null;
    //当前显示的列表
    private List<Plan2> currentList = null;
    private List<Plan2> joinedPlans = new ArrayList<Plan2>();
    private List<Plan2> createdPlans = new ArrayList<Plan2>();

    //当前显示的计划类型
    private int currentType = -1;
    private Button createButton = null;
    private Button joinButton = null;
    //长按事件
    private TextMenuDialog menuDialog = null;
    //点击选择的计划
    private Plan2 selectedPlan = null;

    /**
     * Each receiver instance is created with the fragment, so the same object passed to
     * registerReceiver in onCreateView is later passed to unregisterReceiver in onDestroy.
     */
    private PlanAddMemRecv addMemRecv = new PlanAddMemRecv();
    private DeletePlanRecv deletePlanRecv = new DeletePlanRecv();
    private ModifyPlanRecv modifyPlanRecv = new ModifyPlanRecv();
    private DeletePlanMemRecv deleteMemRecv = new DeletePlanMemRecv();

    /**
     * 查找控件
     *
     * @param id
     * @return View对象
     */
    public View findView(int id) {
        // Valid only after onCreateView has set rootView.
        return rootView.findViewById(id);
    }

    @Override
    public void OnClick(MenuItem item) {
        //是否删除计划
        ComDialog dialog = new ComDialog(getActivity());
        // The menu item is not inspected; the answer arrives in onComDialogResp, which acts on
        // selectedPlan.
        dialog.setText("要删除该计划吗?");
        dialog.setListener(this);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_create_list:
                switchList(PlanListLoader.CREATED_TYPE);
                break;
            case R.id.btn_recv_list:
                switchList(PlanListLoader.RECEIVED_TYPE);
                break;
            case R.id.v_add_plan://添加计划
                if (checkLogin()) {
                    Intent i = new Intent(getActivity(), PlanBaseInfoActivity.class);
                    startActivityForResult(i, 0);
                }
                break;
        }
    }

    @Override
    public void onComDialogResp(ComDialog dialog, Object tag, int result) {
        // STATE_OK means confirmed. The plan is removed from both caches because it may sit in
        // either one; the other listeners are told through the rejoin broadcast.
        if (result == ComDialog.STATE_OK) {//删除该计划
            // selectedPlan was set by the last long press; the loader deletes by id, while
            // List.remove drops the matching object from each cache by equals.
            planManager.deletePlan(selectedPlan.getPlanId());
            joinedPlans.remove(selectedPlan);
            createdPlans.remove(selectedPlan);
            planAdapter.notifyDataSetChanged();
            RejoinHandlerRecv.sendRemoveRejoin(getActivity(), selectedPlan.getPlanId());
        }
    }

    @Override
    public void onDeletePlanMem(int planId) {
        // Reuses the plan-removal path; the owner and name arguments are ignored there.
        onDeletePlan(planId, 0, "");
    }

    @Override
    public void onPlanAddMem(int planId, int ownerId) {
        // ownerId is the plan's owner, as PlanAddMemRecv sends it: a change to this user's own
        // plan empties createdPlans (CREATED_TYPE), one to another owner's plan, such as a join by
        // this user, empties joinedPlans (RECEIVED_TYPE). Only the visible type reloads now; the
        // emptied cache reloads when its tab is opened.
        if (ownerId == getUser().getId()) {//自己加入某个计划
            createdPlans.clear();
        } else {//别人加入我的计划
            joinedPlans.clear();
        }
        planAdapter.notifyDataSetChanged();
        // Loads currentType whichever cache was emptied, so if the emptied cache is the visible
        // one, this reload refills it; the other tab refetches when switchList later finds it
        // empty.
        planManager.loadList(currentType);
    }

    @Override
    public void onDeletePlan(int planId, int ownerId, String planName) {
        // Only joinedPlans is searched, and only the first plan with a matching id is removed: for
        // planId 7 and joined ids [3, 7], the list becomes [3]. The list redraws only on the
        // received tab, since otherwise the adapter shows createdPlans.
        Plan2 planToDelete = null;
        //找到要删除的计划
        Iterator<Plan2> it = joinedPlans.iterator();
        while (it.hasNext()) {
            Plan2 p = it.next();
            if (p.getPlanId() == planId) {
                planToDelete = p;
                break;
            }
        }
        if (planToDelete != null) {
            joinedPlans.remove(planToDelete);
            if (currentType == PlanListLoader.RECEIVED_TYPE) {
                planAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onListLoaded(int type, List<Plan2> plans) {
        // currentType starts at -1 and changes only in switchList, so a result for a tab the user
        // has already left is dropped instead of replacing the visible list.
        if (type != currentType) {
            return;
        }
        if (type == PlanListLoader.RECEIVED_TYPE) {
            // switchList passes the cache itself here; without this identity check, clear() would
            // empty the very list that addAll then copies from, leaving the tab blank.
            if (joinedPlans != plans) {
                joinedPlans.clear();
                joinedPlans.addAll(plans);
            }
            currentList = joinedPlans;
        } else {
            if (createdPlans != plans) {
                createdPlans.clear();
                createdPlans.addAll(plans);
            }
            currentList = createdPlans;
        }
        // Status is hidden for the created list and shown for the received one.
        planAdapter.setHideStatus(type == PlanListLoader.CREATED_TYPE);
        planAdapter.setPlans(currentList);
    }

    @Override
    public void onUserLoaded(UserInfo user) {
        // A user change invalidates both caches; switchList then finds the created cache empty
        // and, with a user present, loads it.
        joinedPlans.clear();
        createdPlans.clear();
        planAdapter.notifyDataSetChanged();
        switchList(PlanListLoader.CREATED_TYPE);
    }

    @Override
    public void onModifyPlan(int planId, int ownerId, String planName) {
        //清除列表, 之后需要重载
        joinedPlans.clear();
        //重新加载计划列表
        if (currentType == PlanListLoader.RECEIVED_TYPE) {
            // On the received tab, the emptied list is redrawn and refetched at once; on the
            // created tab, the refetch waits until switchList opens the received tab and finds it
            // empty.
            planAdapter.notifyDataSetChanged();
            planManager.loadList(PlanListLoader.RECEIVED_TYPE);
        }
    }

    /**
     * 选择计划列表类型
     *
     * @param type 类型
     */
    private void switchList(int type) {
        // Any other value is ignored, leaving the current tab and button images unchanged.
        if (type != PlanListLoader.RECEIVED_TYPE
                && type != PlanListLoader.CREATED_TYPE) {
            return;
        }

        // currentType is set before the onListLoaded calls below, which would otherwise drop the
        // cached list because its type did not match.
        currentType = type;
        planManager.setCurrentType(type);
        if (type == PlanListLoader.RECEIVED_TYPE) {
            createButton.setBackgroundResource(R.drawable.ic_create_plan);
            //设置按钮图标
            joinButton.setBackgroundResource(R.drawable.ic_my_join_plan_f);
            // A non-empty cache is shown through onListLoaded without a fetch; an empty one is
            // still handed to the adapter so the previous tab's rows disappear.
            if (joinedPlans.size() > 0) {
                onListLoaded(type, joinedPlans);
            } else {
                currentList = joinedPlans;
                planAdapter.setPlans(currentList);
            }
        } else {
            createButton.setBackgroundResource(R.drawable.ic_create_plan_f);
            joinButton.setBackgroundResource(R.drawable.ic_my_join_plan);
            if (createdPlans.size() > 0) {
                onListLoaded(type, createdPlans);
            } else {
                currentList = createdPlans;
                planAdapter.setPlans(currentList);
            }
        }
        //加载数据
        if (type != currentType || currentList == null
                || currentList.size() <= 0) {
            // A fetch happens only when the shown cache is empty and a user is loaded; with no
            // user, the list stays empty until onUserLoaded calls switchList again.
            if (getUser() != null) {
                planManager.loadList(currentType);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (rootView != null) {
            container.removeView(rootView);
        }
        rootView = inflater.inflate(R.layout.fragment_plan_list, null);

        Context context = getActivity();
        // The loader, adapter and both buttons must exist before the switchList call at the end,
        // which uses all of them.
        planManager = new PlanListLoader(context);
        planManager.setListener(this);

        planAdapter = new PlanListAdapter(context);
        ListView listview = (ListView) findView(R.id.listview);
        listview.setAdapter(planAdapter);
        listview.setOnItemClickListener(this);
        listview.setOnItemLongClickListener(this);

        findView(R.id.v_add_plan).setOnClickListener(this);
        createButton = (Button) findView(R.id.btn_create_list);
        createButton.setOnClickListener(this);
        joinButton = (Button) findView(R.id.btn_recv_list);
        joinButton.setOnClickListener(this);
        //注册广播接收者
        addMemRecv.setListener(this);
        // Each receiver listens for an action equal to its own class's full name, and the fragment
        // stays its listener until onDestroy unregisters it.
        context.registerReceiver(addMemRecv, new IntentFilter("com.qz.liang.toumaps.broadcast.plan.PlanAddMemRecv"));
        //注册删除计划广播接收者
        deletePlanRecv.setListener(this);
        context.registerReceiver(deletePlanRecv, new IntentFilter("com.qz.liang.toumaps.broadcast.plan.DeletePlanRecv"));
        //注册修改计划广播接收者
        modifyPlanRecv.setListener(this);
        context.registerReceiver(modifyPlanRecv, new IntentFilter("com.qz.liang.toumaps.broadcast.plan.ModifyPlanRecv"));
        //注册计划人员删除广播接收者
        deleteMemRecv.setListener(this);
        context.registerReceiver(deleteMemRecv, new IntentFilter("com.qz.liang.toumaps.broadcast.plan.DeletePlanMemRecv"));

        // Opens on the created tab; since nothing is cached yet, this starts the first load
        // whenever a user is present.
        switchList(PlanListLoader.CREATED_TYPE);
        return rootView;
    }

    @Override
    public void onDestroy() {
        Context context = getActivity();
        context.unregisterReceiver(addMemRecv);
        context.unregisterReceiver(deletePlanRecv);
        context.unregisterReceiver(modifyPlanRecv);
        context.unregisterReceiver(deleteMemRecv);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position,
                            long id) {
        // position indexes currentList, the list last handed to the adapter, so the tapped row and
        // the plan line up.
        Plan2 plan = currentList.get(position);
        Intent i = new Intent(getActivity(), EditPlanActivity.class);
        i.putExtra("id", plan.getPlanId());
        startActivityForResult(i, 0);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapter, View v, int pos,
                                   long id) {
        // The delete menu is built on the first long press and then reused; its callback is
        // OnClick, which asks for confirmation.
        if (menuDialog == null) {
            menuDialog = new TextMenuDialog(getActivity());
            List<MenuItem> items = new ArrayList<MenuItem>();
            items.add(new MenuItem(0, "删除计划"));
            menuDialog.setItems(items);
            menuDialog.setListener(this);
        }
        // Stored for onComDialogResp, which deletes this plan only after the confirm dialog
        // returns STATE_OK.
        selectedPlan = currentList.get(pos);

        menuDialog.show();
        return true;
    }
}
