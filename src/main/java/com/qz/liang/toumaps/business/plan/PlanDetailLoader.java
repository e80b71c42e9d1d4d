/*
 * Fetches one plan's detail over HTTP, turns the JSON body into a DailyPlan with its members and
 * activities, and hands it to one registered listener. loadPlanDetail posts the stored account key
 * and the plan id with tag 1. HttpUtil calls back onResult, which parses an ApiResponse and routes
 * tag 1 to handleResponse. Each handled response ends in one notifyListener call, carrying either
 * a filled plan or null. Null follows a parse error, an invalid login, or a missing response or
 * body; the last two also show a toast.
 */
package com.qz.liang.toumaps.business.plan;

import android.content.Context;
import android.widget.Toast;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.entity.ApiResponse;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.entity.plan.Activity2;
import com.qz.liang.toumaps.entity.plan.DailyPlan;
import com.qz.liang.toumaps.entity.plan.Member;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.util.http.HttpCallback;
import com.qz.liang.toumaps.util.http.HttpUtil;
import com.qz.liang.toumaps.widget.dialog.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PlanDetailLoader implements HttpCallback {
    
    /**
     * Tag sent with the request and matched in onResult; a final field with a constant initializer
     * is a compile-time constant, so it can serve as a case label.
     */
    private final int requestType = 1;
    
    private Context context = null;
    private UserInfo user = null;
    private PlanDetailListener listener;
    
    public PlanDetailLoader(Context context) {
        this.context = context;
        
        // The account is read only once, here, so a login change after construction is not seen by
        // loadPlanDetail.
        this.user = new AppPreferences(context).getAccount();
    }
    
    /**
     * A plan is built only when there is a body and the login is still valid; every branch reports
     * to the listener exactly once.
     */
    private void handleResponse(ApiResponse response) {
        DailyPlan detail = null;
        if (response != null) {
            JSONObject body = response.getBodyObject();
            if (body != null) {
                if (!response.isLoginInvalid()) {
                    detail = new DailyPlan();
                    try {
                        // A missing key or wrong JSON type throws here or in the loops below,
                        // which sends control to the catch block.
                        detail.setPlanId(body.getInt("id"));
                        detail.setStartTime(body.getLong("startTime"));
                        detail.setEndTime(body.getLong("endTime"));
                        detail.setTitle(body.getString("title"));
                        detail.setOwnerId(body.getInt("ownerId"));
                        detail.setAuthorName(body.getString("author"));
                        detail.setNote(body.getString("remark"));
                        detail.setChatGroupId(body.getString("chatGroupId"));
                        
                        // 添加成员信息
                        JSONArray members = body.getJSONArray("members");
                        // Each member entry becomes one Member on the plan, in the server's order.
                        int cMembers = members.length();
                        for (int i = 0; i < cMembers; i++) {
                            JSONObject item = members.getJSONObject(i);
                            Member member = new Member(
                                    item.getInt("id"),
                                    item.getString("name"),
                                    item.getString("img"),
                                    item.getInt("state"));
                            detail.addMember(member);
                        }
                        JSONArray activities = body.getJSONArray("items");
                        int cActs = activities.length();
                        for (int i = 0; i < cActs; i++) {
                            JSONObject item = activities.getJSONObject(i);
                            Activity2 activity = new Activity2(
                                    item.getInt("id"),
                                    item.getInt("day"),
                                    item.getInt("index"),
                                    item.getInt("type"),
                                    item.getLong("time"),
                                    item.getString("con"));
                            detail.addActivity(activity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        notifyListener(null);
                        return;
                    }
                    // Sorting runs once, after all activities have been added.
                    detail.sortActivities();
                } else {
                    ToastUtil.showToast(context,
                            context.getString(R.string.msg_relogin),
                            Toast.LENGTH_SHORT);
                    notifyListener(null);
                    return;
                }
            }
        }
        // Reached with detail still null only when the response or its body was missing.
        if (detail == null) {
            ToastUtil.showToast(context,
                    context.getString(R.string.req_fail_try_again),
                    Toast.LENGTH_SHORT);
        }
            
        notifyListener(detail);
    }
    
    private void notifyListener(DailyPlan detail) {
        if (listener != null) {
            listener.onDetailLoaded(detail);
        }
    }
    
    /**
     * 下载行程概览细节
     */
    public void loadPlanDetail(int planId, String key) {
        List<BasicNameValuePair> params =
                new ArrayList<BasicNameValuePair>();
        // The key comes from the account captured in the constructor, and planId is sent as a
        // decimal string.
        params.add(new BasicNameValuePair("key", user.getKey()));
        params.add(new BasicNameValuePair("planId", String.valueOf(planId)));
        // The post is asynchronous; the reply reaches onResult tagged with requestType.
        HttpUtil.post("http://server.tripguide.example/app/phone/plan/getPlanDetail", params, requestType, this);
    }
    
    public void setListener(PlanDetailListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void onResult(Object requestObject, String response) {
        // The cast relies on the tag being an Integer, which holds for the tag this class sends.
        int type = (Integer) requestObject;
        ApiResponse res = ApiResponse.parse(response);
        switch (type) {
            case requestType:   // 行程细节
                handleResponse(res);
                break;
        }
    }
    
}
