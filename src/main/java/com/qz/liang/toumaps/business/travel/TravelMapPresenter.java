/*
 * Drives the travel screen for the user's current daily plan. refresh asks the tracker for plans,
 * onPlanList broadcasts the first plan's id to the location receiver and requests its detail, and
 * onPlanDetail builds the member lists and triggers a poll. Position results come back through
 * onTravelPositions, which keeps only members selected in the menu and draws them on both map
 * widgets. Broadcast callbacks for members agreeing, exiting or being removed, and for plan
 * deletion, edit the same lists or clear everything through reset. Deleting parking or rejoin goes
 * from TravelPositionDlg to a ComDialog confirmation and ends in onComDialogResp.
 */
package com.qz.liang.toumaps.business.travel;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.baidu.mapapi.model.LatLng;
import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.broadcast.plan.AgreePlanMemListener;
import com.qz.liang.toumaps.broadcast.plan.DeletePlanMemListener;
import com.qz.liang.toumaps.broadcast.plan.DeletePlanListener;
import com.qz.liang.toumaps.broadcast.plan.ExitPlanMemListener;
import com.qz.liang.toumaps.broadcast.travel.LocationClientListener;
import com.qz.liang.toumaps.broadcast.travel.LocationManageRecv;
import com.qz.liang.toumaps.business.AppState;
import com.qz.liang.toumaps.callback.list.MapClickListener;
import com.qz.liang.toumaps.callback.location.MenuListener;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.entity.contact.Friend;
import com.qz.liang.toumaps.entity.location.request.DeletePosRequest;
import com.qz.liang.toumaps.entity.location.MemberListItem;
import com.qz.liang.toumaps.entity.location.RejoinLocation;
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
import com.qz.liang.toumaps.widget.map.SimpleMap;
import com.qz.liang.toumaps.widget.map.bdtravel.TravelMapView;
import com.qz.liang.toumaps.widget.menu.TravelMapMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Presenter for the travel map. It holds the current daily plan, the member menu items, the ids of
 * members whose positions are shown, and the last positions, parking and rejoin point. It pushes
 * each change to both simpleMap and mapView. bindViews and setTracker must run before any
 * callback arrives, because nearly every method uses the views or the tracker.
 */
public class TravelMapPresenter implements View.OnClickListener, AgreePlanMemListener,
        DeletePlanMemListener, DeletePlanListener,
        ExitPlanMemListener, LocationClientListener, PlanListener,
        MapClickListener, MenuListener, OnComDialogListener, TravelPositionDlg.OnTravelPosDlgListener, TravelMapMenu.OnMapMenuClickListener {

    /**
     * Root passed to bindViews; MapModeListener and VisibleModeListener also read it directly.
     */
    View contentView = null;
    private Activity activity = null;
    /**
     * Tracks whether the member popup is open: a menu button click flips it, and
     * MenuDismissListener sets it back to false.
     */
    private boolean menuExpanded = false;
    TravelMapMenu menu = null;
    TravelMapView mapView = null;
    private SimpleMap simpleMap = null;

    /**
     * Package-visible so VisibleModeListener can call clearTravelPos on it.
     */
    PlanTracker tracker = null;
    private DailyPlan plan = null;
    /**
     * MemberListItem entries for the plan's members other than the current user; they are handed
     * to the menu each time it opens.
     */
    private List planItems = new ArrayList();
    /**
     * Integer ids of members whose positions are drawn. onPlanDetail fills it, onShowPeople
     * rebuilds it from the visible menu items, and onTravelPositions filters by it inside
     * synchronized blocks.
     */
    private List peopleIds = new ArrayList();
    /**
     * Unfiltered copy of the last position list, kept so that a filter change or a deletion can
     * redraw without waiting for new data.
     */
    private List memPositions = new ArrayList();
    private ParkingPosition parking = null;
    private RejoinLocation rejoin = null;
    private TravelPositionDlg positionDlg = null;
    private LatLng currentPos = null;
    /**
     * True after construction or reset, so that only the next location fix recenters mapView.
     */
    private boolean followLocation = true;

    /**
     * REJOIN starts hidden to match the simple view that bindViews selects by checking the mode
     * switch. The presenter also registers itself as menu, rejoin and position-dialog listener.
     */
    public TravelMapPresenter(Activity activity) {
        this.activity = activity;
        menu = new TravelMapMenu(activity);
        menu.setOnDismissListener(new MenuDismissListener(this));
        menu.hideItems(new TravelMapMenu.MenuItem[]{TravelMapMenu.MenuItem.REJOIN});
        menu.setListener(this);
        menu.setRejoinListener(this);
        positionDlg = new TravelPositionDlg(activity);
        positionDlg.setListener(this);
    }


    /**
     * Rotates the cross icon 45 degrees about its centre over 160 ms, and setFillAfter keeps the
     * final angle. Collapsing only animates the icon back and does not dismiss the popup.
     */
    void toggleMenu(boolean expand) {
        menuExpanded = expand;
        RotateAnimation rotateAnim;
        if (expand) {
            rotateAnim = new RotateAnimation(0, -45, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            rotateAnim = new RotateAnimation(-45, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
        }

        rotateAnim.setDuration(160);
        rotateAnim.setFillAfter(true);
        contentView.findViewById(R.id.map_menu_cross).startAnimation(rotateAnim);
        if (expand) {
            // The menu receives the current planItems before each show, so members added or
            // removed since the last open are listed.
            menu.setMemberList(planItems);
            menu.showAsDropDown(contentView.findViewById(R.id.menu_item_con));
        }
    }

    /**
     * Plans are fetched only when no plan is loaded or the loaded plan's end time is already past,
     * so a live plan is not reloaded on every refresh.
     */
    public void refresh() {
        if (plan == null || plan.getEndTime() < System.currentTimeMillis()) {
            tracker.fetchPlans();
        }
        menu.checkHelpState();
    }


    @Override
    public void onDeletePlanMem(int planId) {
        // onDeletePlan acts only when planId matches the loaded plan. The two lines after it clear
        // the tracker's plan id and reset regardless of the id.
        onDeletePlan(planId, 0, "");
        tracker.setPlanId(-1);
        reset();
    }

    @Override
    public void onLocation(int planId, double latitude, double longitude, boolean isHelp) {
        // Every fix moves the radar centre and the my-location marker, but the camera moves only
        // on the first fix after followLocation was set.
        currentPos = new LatLng(latitude, longitude);
        simpleMap.setCenterPos(currentPos);
        mapView.setMyLocation(currentPos);
        if (followLocation == true) {
            followLocation = false;
            mapView.moveTo(currentPos);
        }
    }


    @Override
    public void onExitPlanMem(int planId, int ownerId, int exitor, String nickName, String planTitle) {

        // Broadcasts for any plan other than the one shown are ignored.
        if (plan == null || plan.getPlanId() != planId) {
            return;
        }


        // The exiting member is dropped from the plan members, the menu items and the shown ids,
        // so it is neither listed nor drawn on the next position update.
        Member exited = null;
        List members = plan.getMembers();
        for (Iterator i = members.iterator(); i.hasNext(); ) {
            Member member = (Member) i.next();
            if (member.getMemberId() == exitor) {
                exited = member;
                break;
            }
        }
        if (exited != null) {
            members.remove(exited);
        }


        MemberListItem exitedItem = null;
        for (Iterator i = planItems.iterator(); i.hasNext(); ) {
            MemberListItem item = (MemberListItem) i.next();
            if (item.getUser().getMemberId() == exitor) {
                exitedItem = item;
                break;
            }
        }
        if (exitedItem != null) {
            planItems.remove(exitedItem);
        }

        int index = -1;
        for (int i = 0; i < peopleIds.size(); ++i) {
            // The cast unboxes the stored Integer, so the comparison is numeric rather than by
            // reference.
            if ((Integer) peopleIds.get(i) == exitor) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            // index is an int, so this removes by index rather than by value.
            peopleIds.remove(index);
        }
    }

    @Override
    public void onAgreePlanMem(int planId, int ownerId, int member, String nickName, String avatar, String planTitle) {
        if (plan == null || plan.getPlanId() != planId) {
            return;
        }

        // A member already in the plan only has its state set to 1; an unknown member is created
        // with state 1 and appended.
        boolean isNew = true;
        Member known = null;
        List members = plan.getMembers();
        for (Iterator i = members.iterator(); i.hasNext(); ) {
            Member planMember = (Member) i.next();
            if (planMember.getMemberId() == member) {
                isNew = false;
                known = planMember;
                break;
            }
        }
        if (isNew == false) {
            known.setState(1);
        } else {
            // The new member takes the saved friend remark name when it is non-empty; otherwise it
            // keeps the nickName from the broadcast.
            Member added = new Member(member, nickName, avatar, 1);
            List friends = new AppPreferences(activity).getFriends();
            for (Iterator i = friends.iterator(); i.hasNext(); ) {
                Friend f = (Friend) i.next();
                if (f.getId() != member) continue;
                String remark = f.getRemarkName();
                if (remark != null && !remark.equals("")) {
                    added.setName(remark);
                }
                break;
            }
            members.add(added);
            // Unlike onPlanDetail, the id is not added to peopleIds, so this member's positions
            // are filtered out until onShowPeople rebuilds the list.
            planItems.add(new MemberListItem(false, added));
        }
    }

    @Override
    public void onDeletePlan(int planId, int ownerId, String planName) {
        // Only the loaded plan is handled: the tracker's plan id is cleared to -1, a toast reports
        // the deletion, and reset clears the screen.
        if ((plan != null) && (plan.getPlanId() == planId)) {
            tracker.setPlanId(-1);
            ToastUtil.showToast(activity, "行程已被删除", Toast.LENGTH_SHORT);
            reset();
        }
    }

    /**
     * The listeners are attached before setChecked, so a state change made here runs them. The
     * invisible-mode label and the visible switch both follow AppState.visibleMode.
     */
    public void bindViews(View root) {
        contentView = root;
        // The menu button stays hidden until onPlanDetail shows it.
        root.findViewById(R.id.menu_item_con).setVisibility(View.GONE);
        root.findViewById(R.id.menu_item_con).setOnClickListener(this);
        mapView = (TravelMapView) root.findViewById(R.id.map);
        mapView.setOnMapClickListener(this);
        simpleMap = (SimpleMap) root.findViewById(R.id.simple_map);
        simpleMap.setListener(this);
        // The locate button starts hidden for the simple view; MapModeListener shows it on
        // switching to the full map.
        root.findViewById(R.id.menu_item_location_con).setVisibility(View.GONE);
        root.findViewById(R.id.menu_item_location_con).setOnClickListener(this);
        ToggleButton modeSwitch = (ToggleButton) root.findViewById(R.id.travel_map_mode);
        modeSwitch.setOnCheckedChangeListener(new MapModeListener(this));
        // MapModeListener runs only if this changes the switch state, so the GONE calls above
        // already set up the simple view in either case.
        modeSwitch.setChecked(true);
        root.findViewById(R.id.tv_invisible_mode).setVisibility(AppState.visibleMode ? View.GONE : View.VISIBLE);
        ToggleButton visibleModeSwitch = (ToggleButton) root.findViewById(R.id.travel_visible_mode);
        visibleModeSwitch.setOnCheckedChangeListener(new VisibleModeListener(this));
        visibleModeSwitch.setChecked(AppState.visibleMode);
        root.findViewById(R.id.btn_zoom_in).setOnClickListener(this);
        root.findViewById(R.id.btn_zoom_out).setOnClickListener(this);
    }

    public void setTracker(PlanTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onPlanDetail(DailyPlan detail) {
        plan = detail;
        // The menu button is shown before the account check. With no stored account, the lists
        // keep their old contents and no poll is requested.
        contentView.findViewById(R.id.menu_item_con).setVisibility(View.VISIBLE);
        UserInfo user = new AppPreferences(activity).getAccount();
        if (user == null) {
            return;
        }
        planItems.clear();
        peopleIds.clear();
        List ps = plan.getMembers();
        int userId = user.getId();
        // Only the plan's creator may set the rejoin point.
        menu.setCreator(plan.getOwnerId() == userId);
        // Each member other than the user gets its id shown by default and a menu item that starts
        // visible. The inner scan takes the first member in ps with that id.
        for (Iterator i = ps.iterator(); i.hasNext(); ) {
            Member tm = (Member) i.next();
            int memberId = tm.getMemberId();
            if (userId == memberId) {
                continue;
            }
            peopleIds.add(memberId);
            for (Iterator j = ps.iterator(); j.hasNext(); ) {
                Member ts = (Member) j.next();
                if (memberId != ts.getMemberId()) {
                    continue;
                }
                planItems.add(new MemberListItem(true, ts));
                break;
            }
        }
        // The poll is requested only after peopleIds is filled, so the returned positions are
        // already filtered by member.
        tracker.pollNow();
    }

    @Override
    public void onPlanList(List l) {
        // Only the first plan in the list is used; an empty list leaves the current state
        // untouched.
        if (l.size() > 0) {
            // Tell the location service which plan to track
            Intent myintent = new Intent("com.qz.liang.toumaps.LocationManageRecv");
            myintent.putExtra("actionType", LocationManageRecv.HELP_POSITION);
            myintent.putExtra("planId", ((Plan) l.get(0)).getPlanId());
            myintent.putExtra("isHelp", false);
            activity.sendBroadcast(myintent);
            tracker.loadPlanDetail(((Plan) l.get(0)).getPlanId());
        }
    }

    @Override
    public void onTravelPositions(List ls, ParkingPosition newParking, RejoinLocation newRejoin) {
        parking = newParking;
        memPositions.clear();
        memPositions.addAll(ls);
        rejoin = newRejoin;
        ls.clear();

        // With no plan loaded, no notes are set, but positions are still filtered by peopleIds.
        List<Member> ps = (plan != null) ? plan.getMembers() : new ArrayList<Member>();

        synchronized (peopleIds) {
            for (Iterator i = memPositions.iterator(); i.hasNext(); ) {
                PlanLocation pl = (PlanLocation) i.next();
                // getUserId is boxed to Integer, so contains matches the stored ids by equals.
                if (!peopleIds.contains(pl.getUserId())) {
                    continue;
                }
                ls.add(pl);
                int userId = pl.getUserId();
                for (Iterator j = ps.iterator(); j.hasNext(); ) {
                    Member tm = (Member) j.next();
                    if (tm.getMemberId() != userId) {
                        continue;
                    }
                    // The member's image is copied into the location's note before the list is
                    // handed to the widgets.
                    pl.setNote(tm.getImage());
                    break;
                }
            }
        }

        simpleMap.onRecvPosList(ls, newParking, newRejoin);
        mapView.setMemPosList(ls);
        mapView.setParking(parking);
        mapView.setRejoin(newRejoin);
    }


    @Override
    public void onLocationUpdated(boolean reset, int screenX, int screenY, long time) {
        if (reset == true) {
            mapView.removeRejoin();
            simpleMap.setRejoinLocation(null);
        } else {
            LatLng ltLn = mapView.screenToLatlng(screenX, screenY);
            mapView.setRejoin(screenX, screenY, time);
            // time is ms after local midnight; the radar keeps the absolute time.
            Calendar midnight = Calendar.getInstance();
            midnight.set(midnight.get(Calendar.YEAR), midnight.get(Calendar.MONTH), midnight.get(Calendar.DATE), 0, 0, 0);
            midnight.set(Calendar.MILLISECOND, 0);
            simpleMap.setRejoinLocation(new RejoinLocation(true, ltLn.latitude, ltLn.longitude, midnight.getTimeInMillis() + time, 0));
            // The position is reported only for a non-negative time and a point off both zero
            // axes. The local markers above are set even when this check fails.
            if (time >= 0 && ltLn.latitude != 0 && ltLn.longitude != 0) {
                tracker.reportPosition(ltLn.latitude, ltLn.longitude, time);
            }
        }
    }

    public void reset() {
        // Clearing followLocation back to true lets the next fix recenter the map. The emptied
        // memPositions, with null parking and rejoin, is pushed to both widgets.
        plan = null;
        planItems.clear();
        peopleIds.clear();
        memPositions.clear();
        parking = null;
        rejoin = null;
        followLocation = true;

        simpleMap.onRecvPosList(memPositions, parking, rejoin);
        mapView.setMemPosList(memPositions);
        mapView.setParking(parking);
        mapView.setRejoin(rejoin);
        contentView.findViewById(R.id.menu_item_con).setVisibility(View.GONE);
    }


    @Override
    public void onContactsLoaded(List positions, ParkingPosition parkingPosition, RejoinLocation rejoinLocation) {
        // A stored account and a location fix are both needed, or nothing is shown. plan is
        // dereferenced for the creator flag, so a plan must already be loaded.
        UserInfo user = new AppPreferences(activity).getAccount();
        if (user == null || currentPos == null) return;
        positionDlg.setCenterPos(currentPos);
        positionDlg.setPlanDetail(plan);
        positionDlg.setMemPosList(positions);
        positionDlg.setParkPos(parkingPosition);
        positionDlg.setRejoinLocation(rejoinLocation);
        positionDlg.setCreateor(plan.getOwnerId() == user.getId());
        positionDlg.show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_item_con:
                toggleMenu(!menuExpanded);
                break;
            case R.id.btn_zoom_in:
                // SimpleMap.zoom(false) narrows the rings, which zooms in.
                simpleMap.zoom(false);
                mapView.zoom(true);
                break;
            case R.id.btn_zoom_out:
                simpleMap.zoom(true);
                mapView.zoom(false);
                break;
            case R.id.menu_item_location_con:
                // Before the first fix, a locating toast is shown instead of moving the camera.
                if (currentPos == null) {
                    ToastUtil.showToast(activity, "定位中...", Toast.LENGTH_SHORT);
                } else mapView.moveTo(currentPos);
                break;
        }
    }


    @Override
    public void onComDialogResp(ComDialog dialog, Object tag, int resultCode) {
        // Works on a copy of memPositions because onTravelPositions empties the list it receives.
        // The tag is the DeletePosRequest set in onDeletePos. Type 2 clears parking and type 3
        // clears rejoin; the field is nulled and both maps redrawn before the tracker's remove
        // call.
        if (resultCode == ComDialog.STATE_OK) {
            List positions = new ArrayList();
            positions.addAll(memPositions);
            switch (((DeletePosRequest) tag).getType()) {
                case 2:
                    parking = null;
                    onTravelPositions(positions, null, rejoin);
                    tracker.removeParking();
                    break;
                case 3:
                    rejoin = null;
                    onTravelPositions(positions, parking, null);
                    tracker.removeRejoinPos();
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public void onDeletePos(DeletePosRequest request) {
        // The position dialog closes, and a confirmation opens for parking (type 2) or rejoin
        // (type 3). The request travels as the dialog tag; any other type does nothing.
        positionDlg.dismiss();
        switch (request.getType()) {
            case 2: {
                ComDialog cd = new ComDialog(activity);
                cd.setTag(request);
                cd.setText("确定删除停车位置吗?");
                cd.setListener(this);
                cd.show();
                break;
            }
            case 3: {
                ComDialog cd = new ComDialog(activity);
                cd.setTag(request);
                cd.setText("确定删除集合位置吗?");
                cd.setListener(this);
                cd.show();
                break;
            }
            default:
                break;
        }
    }


    @Override
    public void onHelpMenuChange(boolean enable) {
        // The menu's help toggle is forwarded to both map widgets.
        simpleMap.setHelpState(enable);
        mapView.setHelpState(enable);
    }

    @Override
    public void onMenuCmd(TravelMapMenu.MenuItem item) {
        // Only PARKING is handled; it needs an account, a location fix and a loaded plan. Each
        // widget gets its own ParkingPosition at the current spot. The parking field is not set
        // here, so the next onTravelPositions replaces these markers with what it receives.
        AppPreferences preferences = new AppPreferences(activity);
        UserInfo user = preferences.getAccount();
        if (user == null) return;
        switch (item) {
            case PARKING: {
                if (currentPos == null) {
                    ToastUtil.showToast(activity, "定位中", Toast.LENGTH_SHORT);
                } else if (plan == null) {
                    ToastUtil.showToast(activity, "当前没有出行计划", Toast.LENGTH_SHORT);
                } else {
                    simpleMap.setParkingLication(new ParkingPosition(plan.getPlanId(), user.getId(), true, currentPos.latitude, currentPos.longitude));
                    mapView.setParking(new ParkingPosition(plan.getPlanId(), user.getId(), true, currentPos.latitude, currentPos.longitude));
                    tracker.setParking(currentPos);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onShowPeople(List peoples) {
        // peopleIds is rebuilt from the items marked visible, then redrawn from a copy of the last
        // positions, so the change shows without new data.
        synchronized (peopleIds) {
            peopleIds.clear();
            for (Iterator i = peoples.iterator(); i.hasNext(); ) {
                MemberListItem item = (MemberListItem) i.next();
                if (item.isVisible()) {
                    peopleIds.add(item.getUser().getMemberId());
                }
            }
        }
        List positions = new ArrayList();
        positions.addAll(memPositions);
        onTravelPositions(positions, parking, rejoin);
    }
}
