/*
 * Loads the user's created or invited plan lists over HTTP and also sends plan deletions. loadList
 * stores the requested type in currentType and posts with that type as the tag. onResult drops any
 * reply whose tag no longer equals currentType, so only the latest list request reaches the
 * listener. Replies are parsed item by item into Plan2, and the listener gets a list, possibly
 * empty, even after a failure toast. deletePlan posts without a callback, so its outcome is never
 * reported.
 */
package com.qz.liang.toumaps.business.plan;

import android.content.Context;
import android.widget.Toast;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.entity.ApiResponse;
import com.qz.liang.toumaps.entity.plan.Plan2;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.util.http.HttpCallback;
import com.qz.liang.toumaps.util.http.HttpUtil;
import com.qz.liang.toumaps.widget.dialog.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PlanListLoader implements HttpCallback {
    /** 我创建的行程 */
    public static int CREATED_TYPE = 10;
    /** 我受邀的行程 */
    public static int RECEIVED_TYPE = 20;
    /** 删除行程 */
    private final int DELETE_TYPE = 30;
    
    private PlanListListener listener = null;
    /**
     * Starts at 0, which matches no request tag, so no reply is delivered until loadList or
     * setCurrentType sets it.
     */
    private int currentType = 0;
    private Context context = null;
    
    public PlanListLoader(Context context) {
        this.context = context;
    }
    
    /**
     * Returns an empty list when the response is null or its body is not an array. A malformed
     * item is logged and skipped, so one bad entry does not drop the rest. The created flag is
     * copied into every plan.
     */
    private List<Plan2> parseList(ApiResponse res, boolean created) {
        List<Plan2> list = new ArrayList<Plan2>();
        if (res != null) {
            JSONArray body = res.getBodyArray();
            if (body != null) {
                int cPlans = body.length();
                for (int i = 0; i < cPlans; i++) {
                    try {
                        JSONObject item = body.getJSONObject(i);
                        Plan2 plan = new Plan2(
                                item.getInt("id"),
                                item.getString("title"),
                                item.getString("authorName"),
                                item.getLong("startTime"),
                                item.getLong("endTime"),
                                item.getInt("memCount"),
                                item.getInt("agreeCount"),
                                item.getString("remark"),
                                created,
                                item.getInt("state"),
                                item.getString("chatGroupId"));
                        list.add(plan);
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                }
            }
        }
        return list;
    }
    
    /**
     * 下载行程列表
     * @param type 下载类型
     */
    public void loadList(int type) {
        // Any other type is ignored: nothing is sent and currentType stays unchanged.
        if (type == CREATED_TYPE || type == RECEIVED_TYPE) {
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            AppPreferences prefs = new AppPreferences(context);
            // Preferences are read on each call, so the request uses the account stored at that
            // moment.
            params.add(new BasicNameValuePair("key", prefs.getAccount().getKey()));
            // 默认请求第1页, 每页100条数据
            params.add(new BasicNameValuePair("page", "1"));
            // Only the first page of up to 100 plans is requested; plans beyond that are not
            // fetched.
            params.add(new BasicNameValuePair("pageSize", "100"));
            
            // Set before posting so the reply can be matched against it in onResult.
            this.currentType = type;
            
            if (type == CREATED_TYPE) {
                HttpUtil.post("https://server.tripguide.example/app/phone/plan/findCreateList", params, CREATED_TYPE, this);
            } else {
                HttpUtil.post("https://server.tripguide.example/app/phone/plan/findRecvList", params, RECEIVED_TYPE, this);
            }
        }
    }
    
    public void setListener(PlanListListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void onResult(Object requestType, String response) {
        int type = (Integer) requestType;
        // Example: loadList(10) and then loadList(20) before the first reply arrives leaves
        // currentType at 20, so the reply tagged 10 is dropped.
        if (currentType == type) {
            ApiResponse res = ApiResponse.parse(response);
            if (res == null) {
                ToastUtil.showToast(context,
                        context.getString(R.string.req_fail_try_again),
                        Toast.LENGTH_SHORT);
            }
            // Parsing goes on after either toast, so the listener still receives a list; it is
            // empty when res is null or carries no array body.
            if (res != null && res.isLoginInvalid()) {
                ToastUtil.showToast(context,
                        context.getString(R.string.msg_relogin),
                        Toast.LENGTH_SHORT);
            }
            List<Plan2> list = parseList(res, type == CREATED_TYPE);
            if (listener != null && type == currentType) {
                listener.onListLoaded(type, list);
            }
        }
    }
    
    /**
     * Changing this makes onResult accept only replies tagged with the new value, dropping any in
     * flight for the old one.
     */
    public void setCurrentType(int type) {
        this.currentType = type;
    }
    
    /**
     * 删除出行计划
     * @param planId 计划id
     * */
    public void deletePlan(int planId) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        AppPreferences prefs = new AppPreferences(context);
        params.add(new BasicNameValuePair("key", prefs.getAccount().getKey()));
        params.add(new BasicNameValuePair("id", String.valueOf(planId)));
        // With a null callback, the server's reply is not delivered and no list is reloaded by
        // this call.
        HttpUtil.post("https://server.tripguide.example/app/phone/plan/deletePlan", params, DELETE_TYPE, null);
    }
}
