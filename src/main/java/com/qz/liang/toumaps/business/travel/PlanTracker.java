/*
 * Talks to the travel server for one plan at a time: it fetches the user's current plans and a
 * plan's detail, polls member positions every 30 seconds, and posts parking and rejoin points.
 * Each request reads the account key from AppPreferences and is skipped when no account is stored.
 * planId, set by loadPlanDetail or setPlanId, holds back every plan-bound request while it is
 * still -1. Replies that name this class as callback come back to onResult, which routes them by
 * their integer request code to a parser that hands the result to the PlanListener.
 */
package com.qz.liang.toumaps.business.travel;

import android.content.Context;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.entity.ApiResponse;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.entity.location.RejoinLocation;
import com.qz.liang.toumaps.entity.plan.Activity2;
import com.qz.liang.toumaps.entity.plan.DailyPlan;
import com.qz.liang.toumaps.entity.plan.Member;
import com.qz.liang.toumaps.entity.plan.Plan;
import com.qz.liang.toumaps.entity.travel.ParkingPosition;
import com.qz.liang.toumaps.entity.travel.PlanLocation;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.util.http.HttpCallback;
import com.qz.liang.toumaps.util.http.HttpUtil;
import com.qz.liang.toumaps.util.timer.PeriodicTimer;
import com.qz.liang.toumaps.util.timer.TimeoutListener;
import com.qz.liang.toumaps.widget.dialog.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PlanTracker implements HttpCallback,TimeoutListener {

	// 获取行程列表
	private final int REQ_PLAN_LIST = 10;
	// 获取行程明细
	private final int REQ_PLAN_DETAIL = 11;
	// 获取成员位置
	private final int REQ_FIND_TRAVEL_POS = 12;
	// 上报重加入位置
	private final int REQ_SET_REJOIN_POS = 13;
	// 移除停车位置
	private final int REQ_REMOVE_PARKING = 14;
	// 删除重加入位置
	private final int REQ_DEL_REJOIN_POS = 15;

	/**
	 * Each handler does nothing while this is null, so replies that arrive before setListener are
	 * dropped.
	 */
	private PlanListener listener = null;
	private Context context = null;

	/**
	 * Null after disablePolling until enablePolling builds a replacement.
	 */
	private PeriodicTimer timer = null;

	// 获取行程位置标志
	private boolean polling = false;
	/**
	 * Cleared by disablePolling; onTimeout sends nothing while it is false, even when pollNow
	 * calls it directly.
	 */
	private boolean pollingEnabled = true;

	/**
	 * -1 means no plan is chosen; each plan-bound request checks planId >= 0 before sending.
	 */
	private int planId = -1;

	public PlanTracker(Context context) {
		this.context = context;
		// The timer starts at construction, but its ticks send nothing until a planId has been
		// set.
		this.timer = new PeriodicTimer(30000, true);// 半分钟请求一次位置
		this.timer.setListener(this);
		this.timer.start();
	}

	/**
	 * Builds one Plan per array element; if an element lacks a field, parsing stops there and the
	 * listener still gets the plans read so far, so a bad third element yields a two-item list.
	 */
	private void handlePlanList(ApiResponse res) {
		if (listener != null) {
			JSONArray array = res.getBodyArray();
			int count = array.length();
			List<Plan> plans = new ArrayList<Plan>();
			try {
				for (int i = 0; i < count; i++) {
					JSONObject pobj = array.getJSONObject(i);
					plans.add(new Plan(pobj.getInt("id"), pobj
							.getString("title"), -1, pobj
							.getLong("startTime"), pobj.getLong("endTime")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			listener.onPlanList(plans);
		}
	}

	private void handlePlanDetail(ApiResponse res) {
		JSONObject planDetail = res.getBodyObject();
		// Any missing field or parse error below returns without calling the listener, so a partly
		// filled plan is never delivered.
		if (listener != null && planDetail != null) {
			DailyPlan plan = new DailyPlan();
			try {
				plan.setPlanId(planDetail.getInt("id"));
				plan.setStartTime(planDetail.getLong("startTime"));
				plan.setEndTime(planDetail.getLong("endTime"));
				plan.setTitle(planDetail.getString("title"));
				plan.setOwnerId(planDetail.getInt("ownerId"));
				plan.setAuthorName(planDetail.getString("author"));
				plan.setNote(planDetail.getString("remark"));
				plan.setChatGroupId(planDetail.getString("chatGroupId"));

				JSONArray members = planDetail.getJSONArray("members");
				int count = members.length();

				for (int i = 0; i < count; i++) {
					JSONObject memberJson = members.getJSONObject(i);
					plan.addMember(new Member(memberJson.getInt("id"),
							memberJson.getString("name"), memberJson
									.getString("img"), memberJson
									.getInt("state")));
				}

				JSONArray acts = planDetail.getJSONArray("items");
				count = acts.length();
				for (int i = 0; i < count; i++) {
					JSONObject act = acts.getJSONObject(i);
					plan.addActivity(new Activity2(act.getInt("id"), act
							.getInt("day"), act.getInt("index"), act
							.getInt("type"), act.getLong("time"), act
							.getString("con")));
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// Sorted only after every activity has been added, so the listener receives the
			// finished order.
			plan.sortActivities();
			listener.onPlanDetail(plan);
		}
	}

	/**
	 * A missing members, park or rejoin object, or an absent body, throws, and the whole update is
	 * dropped rather than delivered in part.
	 */
	private void handleTravelPos(ApiResponse res) {
		if (listener != null) {
			JSONObject json = res.getBodyObject();
			List<PlanLocation> locations = new ArrayList<PlanLocation>();
			ParkingPosition parking = null;
			RejoinLocation rejoin = null;
			try {
				JSONArray array = json.getJSONArray("members");
				int length = array.length();
				for (int i = 0; i < length; i++) {
					PlanLocation pl = PlanLocation.fromJson(array
							.getJSONObject(i));
					// Members whose fromJson yields null are left out of the list.
					if (pl != null) {
						locations.add(pl);
					}
				}
				parking = ParkingPosition.fromJson(json.getJSONObject("park"));
				rejoin = RejoinLocation.fromJson(json.getJSONObject("rejoin"));
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// A rejoin point older than 1200000 ms (20 minutes) is withheld: stamped at time t, it
			// is still delivered at t plus 19 minutes but replaced by null at t plus 21 minutes.
			if (rejoin != null
					&& (System.currentTimeMillis() > rejoin.getTime() + 1200000)) {
				rejoin = null;
			}
			listener.onTravelPositions(locations, parking, rejoin);
		}
	}

	/**
	 * Needs no planId; the reply is routed to handlePlanList.
	 */
	public void fetchPlans() {
		AppPreferences prefs = new AppPreferences(context);
		UserInfo account = prefs.getAccount();
		if (account != null) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("key", account.getKey()));
			HttpUtil.post("http://api.example/app/phone/plan/findCurPlans",
					params, REQ_PLAN_LIST, this);
		}
	}

	/**
	 * Posts the given point and time as this plan's rejoin position; no callback is passed, so the
	 * reply is not handled here.
	 */
	public void reportPosition(double lat, double lng, long time) {
		if (planId >= 0) {
			AppPreferences prefs = new AppPreferences(context);
			UserInfo account = prefs.getAccount();
			if (account != null) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("key", account.getKey()));
				params.add(new BasicNameValuePair("planId", String
						.valueOf(planId)));
				params.add(new BasicNameValuePair("lat", String.valueOf(lat)));
				params.add(new BasicNameValuePair("lng", String.valueOf(lng)));
				params.add(new BasicNameValuePair("time", String.valueOf(time)));
				HttpUtil.post("http://api.example/app/phone/travel/setRejoinPos",
						params, REQ_SET_REJOIN_POS, null);
			}
		}
	}

	/**
	 * planId is stored only when an account exists; from then on polls and posts target this plan,
	 * even before its detail arrives.
	 */
	public void loadPlanDetail(int planId) {
		AppPreferences prefs = new AppPreferences(context);
		UserInfo account = prefs.getAccount();
		if (account != null) {
			this.planId = planId;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("key", account.getKey()));
			params.add(new BasicNameValuePair("planId", String
					.valueOf(planId)));
			HttpUtil.post("http://api.example/app/phone/plan/getPlanDetail",
					params, REQ_PLAN_DETAIL, this);
		}
	}

	/**
	 * Posts the parking point for the current plan; nothing is sent when position is null or no
	 * plan is chosen.
	 */
	public void setParking(LatLng position) {
		if (position != null && planId >= 0) {
			AppPreferences prefs = new AppPreferences(context);
			UserInfo account = prefs.getAccount();
			if (account != null) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("key", account.getKey()));
				params.add(new BasicNameValuePair("planId", String
						.valueOf(planId)));
				params.add(new BasicNameValuePair("lat", String
						.valueOf(position.latitude)));
				params.add(new BasicNameValuePair("lng", String
						.valueOf(position.longitude)));
				HttpUtil.post("http://api.example/app/phone/travel/setParking",
						params, null, null);
			}
		}
	}

	public void setListener(PlanListener listener) {
		this.listener = listener;
	}

	@Override
	public void onResult(Object key, String response) {
		// Every request that names this class as callback passes one of the Integer request codes,
		// which this cast relies on.
		int k = (Integer) key;
		ApiResponse res = ApiResponse.parse(response);
		// The poll flag is cleared before any failure check, so a failed or rejected reply does
		// not block later polls.
		if (k == REQ_FIND_TRAVEL_POS) {
			polling = false;
		}
		if (res == null || res.isFailure()) {
			ToastUtil.showToast(context,
					context.getString(R.string.req_fail_try_again),
					Toast.LENGTH_SHORT);
			return;
		}
		// An invalid login shows the re-login message and the reply is not parsed.
		if (res.isLoginInvalid()) {
			ToastUtil.showToast(context, context.getString(R.string.msg_relogin),
					Toast.LENGTH_SHORT);
			return;
		}
		switch (k) {
		case REQ_PLAN_LIST:
			handlePlanList(res);
			break;
		case REQ_PLAN_DETAIL:
			handlePlanDetail(res);
			break;
		case REQ_FIND_TRAVEL_POS:
			handleTravelPos(res);
			break;
		}
	}

	/**
	 * Asks the server to delete the travel positions of the current plan; the reply is not
	 * handled.
	 */
	public void clearTravelPos(){
		if (planId >= 0) {
			AppPreferences prefs = new AppPreferences(context);
			UserInfo account = prefs.getAccount();
			if (account != null) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("key", account.getKey()));
				params.add(new BasicNameValuePair("planId", String
						.valueOf(planId)));
				HttpUtil.post("http://api.example/app/phone/travel/deleteTravelPos",
						params, null, null);
			}
		}
	}

	/**
	 * Sets the plan without a request or check; a negative value stops all plan-bound requests.
	 */
	public void setPlanId(int planId) {
		this.planId = planId;
	}

	/**
	 * Asks the server to remove the current plan's parking point; no callback is passed.
	 */
	public void removeParking() {
		if (planId >= 0) {
			AppPreferences prefs = new AppPreferences(context);
			UserInfo account = prefs.getAccount();
			if (account != null) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("key", account.getKey()));
				params.add(new BasicNameValuePair("planId", String
						.valueOf(planId)));
				HttpUtil.post("http://api.example/app/phone/travel/removeParking",
						params, REQ_REMOVE_PARKING, null);
			}
		}
	}

	/**
	 * Asks the server to delete the current plan's rejoin point; no callback is passed.
	 */
	public void removeRejoinPos() {
		if (planId >= 0) {
			AppPreferences prefs = new AppPreferences(context);
			UserInfo account = prefs.getAccount();
			if (account != null) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("key", account.getKey()));
				params.add(new BasicNameValuePair("planId", String
						.valueOf(planId)));
				HttpUtil.post("http://api.example/app/phone/travel/delRejoinPos",
						params, REQ_DEL_REJOIN_POS, null);
			}
		}
	}

	public void enablePolling() {
		pollingEnabled = true;
		// disablePolling stopped the timer; a new one polls again after its first half minute.
		if (timer == null) {
			timer = new PeriodicTimer(30000, false);
			timer.setListener(this);
			timer.start();
		}
	}

	/**
	 * Stops and drops the timer, so enablePolling can tell that it must build a new one.
	 */
	public void disablePolling() {
		pollingEnabled = false;
		if (timer != null) {
			timer.stopTimer();
			timer = null;
		}
	}
	
	/**
	 * Runs the poll check at once; onTimeout ignores its timer argument, so this works even when
	 * timer is null after disablePolling, and the enabled, in-flight and plan checks still apply.
	 */
	public void pollNow(){
		onTimeout(timer);
	}
	
	@Override
	public void onTimeout(PeriodicTimer timer) {
		// Sends at most one poll at a time: polling stays true until onResult sees the
		// REQ_FIND_TRAVEL_POS reply.
		if (!polling && this.pollingEnabled && planId >= 0) {
			AppPreferences prefs = new AppPreferences(context);
			UserInfo account = prefs.getAccount();
			if (account != null) {
				polling = true;
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("key", account.getKey()));
				params.add(new BasicNameValuePair("planId", String
						.valueOf(planId)));
				HttpUtil.post("http://api.example/app/phone/travel/findTravelPos", params,
						REQ_FIND_TRAVEL_POS, this);
			}
		}
	}
}
