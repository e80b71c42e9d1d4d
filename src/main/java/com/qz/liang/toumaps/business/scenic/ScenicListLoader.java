/*
 * Loads scenic spots from the server, either the hot list or one city's list, or loads the user's
 * favorites. Favorite ids come from a local collection database and are then resolved through the
 * server. requestType holds the latest tag, 2 for spots and 3 for favorites, and network replies
 * under any other tag are ignored. For favorites, a DbWorkerThread job fills favoriteIds in
 * onExecute; onComplete then reports an empty list at once or posts the ids. Accepted replies are
 * parsed into spots and handed to ScenicMarkThread, while ScenicHandler delivers spotItems to the
 * listener.
 */
package com.qz.liang.toumaps.business.scenic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.entity.ApiResponse;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.entity.chat.CollectRecord;
import com.qz.liang.toumaps.entity.option.ScenicDetail;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.util.database.BaseDao;
import com.qz.liang.toumaps.util.database.CollectionDao;
import com.qz.liang.toumaps.util.database.DbTaskCallback;
import com.qz.liang.toumaps.util.database.DbWorkerThread;
import com.qz.liang.toumaps.util.http.HttpCallback;
import com.qz.liang.toumaps.util.http.HttpUtil;
import com.qz.liang.toumaps.widget.dialog.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScenicListLoader implements DbTaskCallback, HttpCallback {

    /**
     * A negative value means no city, in which case loadSpots fetches the hot list.
     */
    public int cityId = -1;
    
    UserInfo user = null;
    private ScenicListListener listener = null;
    
    /**
     * Compared by identity in onResult. Boxed 2 and 3 come from Integer's cache, so a tag equal in
     * value to the current one is the same object.
     */
    Object requestType = null;
    
    private Context context = null;
    
    /**
     * Filled on the worker thread in onExecute and read in onComplete; it stays null until a
     * favorites job has run.
     */
    private List favoriteIds = null;
    /**
     * Access in parseSpots is guarded by synchronizing on this list.
     */
    List<ScenicDetail> spots = new ArrayList<ScenicDetail>();
    CollectionDao dataHelper;

    /**
     * The list ScenicHandler passes to the listener.
     */
    List spotItems = new ArrayList();
    Handler handler = null;

    @SuppressLint("HandlerLeak")
    public ScenicListLoader(Context context) {
        this.context = context;

        dataHelper = new CollectionDao(context);
        
        AppPreferences prefs = new AppPreferences(context);
        this.user = prefs.getAccount();
        
        handler = new ScenicHandler(this);
    }
    
    /**
     * 载入收藏的景点
     */
    private void loadFavorites() {
        // Without a user, only a toast is shown; no job runs and the listener is not called.
        if (user == null) {
            ToastUtil.showToast(context,
                    context.getString(R.string.msg_please_login),
                    Toast.LENGTH_SHORT);
        } else {
            // Set before the job starts so that a reply still pending for the spot list is
            // dropped.
            requestType = 3;
            runJob(dataHelper, requestType);
        }
    }

    void notifyListener(int type, List data) {
        if (listener != null) {
            listener.onSpotsLoaded(type, data);
        }
    }
    
    /**
     * Clears the previous spots first, so a response without an array body leaves spots empty and
     * returns false. The result is true whenever the body is an array, even if every item fails to
     * parse and is skipped.
     */
    private boolean parseSpots(ApiResponse res) {
        boolean result = false;
        if (res != null) {
            synchronized (spots) {
                spots.clear();
                JSONArray list = res.getBodyArray();
                if (list != null) {
                    result = true;
                    int size = list.length();
                    for (int i = 0; i < size; i++) {
                        try {
                            JSONObject item = list.getJSONObject(i);
                            ScenicDetail spot = new ScenicDetail(
                                    item.getInt("id"),
                                    item.getString("name"),
                                    item.getString("desc"),
                                    null,
                                    false,
                                    item.getInt("colCount"),
                                    item.getInt("city"),
                                    item.getString("coverImg"),
                                    item.getDouble("ltLat"),
                                    item.getDouble("ltLng"),
                                    item.getDouble("rbLat"),
                                    item.getDouble("rbLng"),
                                    item.getDouble("mLat"),
                                    item.getDouble("mLng"));
                            spots.add(spot);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return result;
    }
    
    private void loadSpots() {
        requestType = 2;
        String url;
        // Example: cityId -1 sends a GET to the hot list with no parameters, while cityId 5 sends
        // a POST with cityId=5.
        if (cityId < 0) {
            url = "http://server.tripguide.example/app/phone/scenic/findHotList";
            HttpUtil.get(url, requestType, this);
        } else {
            url = "http://server.tripguide.example/app/phone/scenic/findList";
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("cityId", String.valueOf(cityId)));
            HttpUtil.post(url, params, requestType, this);
        }
    }
    
    /**
     * Each job gets its own thread, and onExecute and onComplete receive the same type object
     * back.
     */
    private void runJob(BaseDao dao, Object type) {
        DbWorkerThread worker = new DbWorkerThread(dao, type);
        worker.setListener(this);
        worker.start();
    }
    
    /**
     * Values other than 2 and 3 are ignored.
     */
    public void startRequest(int type) {
        switch (type) {
            case 3:// 已收藏的景点
                loadFavorites();
                break;
            case 2:// 景点列表
                loadSpots();
                break;
        }
    }
    
    public void setListener(ScenicListListener listener) {
        this.listener = listener;
    }
    
    public void setUser(UserInfo user) {
        this.user = user;
    }
    
    @Override
    public void onExecute(BaseDao dao, Object requestType) {
        int type = (Integer) requestType;
        switch (type) {
            case 3:
                // Runs on the worker thread and stores the records that onComplete turns into ids.
                favoriteIds = dataHelper.listCollections(user.getAccount());
                if (!(this.requestType == requestType)) {
                    
                }
                break;
        }
    }
    
    @Override
    public void onResult(Object requestType, String response) {
        // A reply for a superseded request fails this identity check and is silently dropped.
        if (this.requestType == requestType) {
            ApiResponse res = ApiResponse.parse(response);
            if (res == null) {
                ToastUtil.showToast(context,
                        context.getString(R.string.req_fail_try_again),
                        Toast.LENGTH_SHORT);
            } else if (parseSpots(res)) {
                // The tag is passed on so the marking thread works under the request that produced
                // these spots.
                ScenicMarkThread thread = new ScenicMarkThread(this, requestType);
                thread.start();
            } else {
                ToastUtil.showToast(context,
                        context.getString(R.string.req_fail_try_again),
                        Toast.LENGTH_SHORT);
            }
        }
    }
    
    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    @Override
    public void onComplete(BaseDao dao, Object requestType) {
        int type = (Integer) requestType;
        switch (type) {
            case 3:
                // With no favorites, the listener gets an empty list for type 3 at once, without a
                // network call.
                if (favoriteIds.isEmpty()) {
                    notifyListener(type, new ArrayList());
                } else {
                    List params =
                            new ArrayList();
                    // Each favorite adds its own repeated "ids" parameter; favorites with scenic
                    // ids 4 and 9 send ids=4 and ids=9.
                    for (Object item : favoriteIds) {
                        CollectRecord ci = (CollectRecord) item;
                        params.add(new BasicNameValuePair(
                                "ids", String.valueOf(ci.getScenicId())));
                    }
                    // The reply comes back to onResult tagged 3 and is used only if no spot-list
                    // request has replaced requestType since.
                    HttpUtil.post("http://server.tripguide.example/app/phone/scenic/findById",
                            params, requestType, this);
                }
                break;
        }
    }
    
}
