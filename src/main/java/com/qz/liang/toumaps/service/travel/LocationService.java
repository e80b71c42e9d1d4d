/*
 * Background service that runs the Baidu location client only while it is needed and shares each
 * usable fix. Broadcasts through LocationManageRecv call onHelpChanged, which fetches the plan's
 * start and end times and starts locating if now lies between them, and onMapLocationChanged,
 * which starts locating for help or stops it when there is no plan or the plan has ended. Each
 * accepted fix is rebroadcast to LocationClientRecv and, with visible mode on and a plan set,
 * posted to the server.
 */
package com.qz.liang.toumaps.service.travel;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.qz.liang.toumaps.broadcast.travel.LocationClientRecv;
import com.qz.liang.toumaps.broadcast.travel.LocationManageListener;
import com.qz.liang.toumaps.broadcast.travel.LocationManageRecv;
import com.qz.liang.toumaps.business.AppState;
import com.qz.liang.toumaps.entity.ApiResponse;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.util.http.HttpCallback;
import com.qz.liang.toumaps.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LocationService extends Service implements BDLocationListener , LocationManageListener, HttpCallback{

	private LocationManageRecv locationReceiver = new LocationManageRecv();
	/**
	 * Zero until onHelpChanged supplies a plan, and values below 1 keep fixes from being posted to
	 * the server.
	 */
	private int planId = 0;
	private LocationClient locationClient = null;
	/**
	 * Request code given to HttpUtil.post and returned as the tag in onResult to route the reply.
	 */
	private final int REQ_PLAN_DETAIL = 10;
	/**
	 * While this stays 0, onReceiveLocation stops the client on every fix unless isHelping is
	 * true.
	 */
	private long endTime = 0;
	private boolean isHelping = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	private UserInfo getCurrentUser() {
		AppPreferences prefer = new AppPreferences(this);
		return prefer.getAccount();
	}

	private void requestPlanDetail(int planId) {
		UserInfo myInfo = getCurrentUser();
		if (myInfo != null) {
			List<NameValuePair> qparams = new ArrayList<NameValuePair>();
			qparams.add(new BasicNameValuePair("key", myInfo.getKey()));
			qparams.add(new BasicNameValuePair("planId", String.valueOf(planId)));
			HttpUtil.post("http://api.example/phone/plan/getPlanDetail", qparams, REQ_PLAN_DETAIL, this);
		}
	}
	
	/**
	 * A null response triggers another request for the same plan, while login-invalid or failure
	 * responses end quietly.
	 */
	private void handlePlanDetail(ApiResponse response) {
		if(response == null){
			requestPlanDetail(planId);
			return;
		}
		if(response.isLoginInvalid() || response.isFailure()){
			return;
		}
		JSONObject body = response.getBodyObject();
		long startTime = 0;
		try{
			startTime = body.getLong("startTime");
			endTime = body.getLong("endTime");
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
		long cur = System.currentTimeMillis();
		// Example: startTime 1000, endTime 5000 and now 3000 start the client and replay the last
		// known fix at once instead of waiting for the next scan.
		if(startTime <= cur && endTime >= cur){
			if(!locationClient.isStarted()){
				locationClient.start();
				locationClient.requestLocation();
			}
			BDLocation location = locationClient.getLastKnownLocation();
			if(location != null){
				onReceiveLocation(location);
			}
		}
	}

	@Override
	public void onHelpChanged(int planId, boolean isHelp) {
		this.planId = planId;
		// Stops first so the client restarts only if the newly fetched plan window covers the
		// current time.
		locationClient.stop();
		requestPlanDetail(planId);
	}
	
	@Override
	public void onResult(Object tag, String resp) {
		ApiResponse response = ApiResponse.parse(resp);
		// The tag is the request code passed to HttpUtil.post, and codes other than
		// REQ_PLAN_DETAIL are ignored.
		int actionType = (Integer) tag;
		switch (actionType) {
		case REQ_PLAN_DETAIL:
			handlePlanDetail(response);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onMapLocationChanged(boolean isHelping) {
		this.isHelping = isHelping;
		if(isHelping){
			if(!locationClient.isStarted()){
				locationClient.start();
			}
			BDLocation location = locationClient.getLastKnownLocation();
			if(location != null){
				onReceiveLocation(location);
			}
		}else{
			long currentTime = System.currentTimeMillis();
			// Outside help the client keeps running while a plan is set and its end time is still
			// ahead.
			if((planId <= 0 || endTime < currentTime ) && locationClient.isStarted()){
				locationClient.stop();
			}
		}
	}

	@Override
	public void onCreate(){
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.qz.liang.toumaps.LocationManageRecv");
		registerReceiver(locationReceiver, filter);
		locationReceiver.setListener(this);
		
		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		// Uses Baidu bd09ll coordinates and periodic scans with a span of 30000, with GPS on and
		// no address lookup.
		option.setScanSpan(30000);
		option.setIsNeedAddress(false);
		option.setNeedDeviceDirect(true);
		option.setOpenGps(true);
		locationClient.setLocOption(option);
	}

	@Override
	public void onDestroy(){
		locationClient.stop();
		unregisterReceiver(locationReceiver);
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		super.onStartCommand(intent, flags, startId);
		// START_STICKY asks Android to recreate the service after it is killed, so onCreate
		// registers the receiver again.
		return START_STICKY;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Only GPS, network, offline and cached fixes are used, and any other result type is
		// dropped.
		int locType = location.getLocType();
		if(locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeNetWorkLocation 
				|| locType == BDLocation.TypeOffLineLocation || locType == BDLocation.TypeCacheLocation){
			long cur = System.currentTimeMillis();
			// outside the plan time only keep locating while helping
			if(cur > endTime && !isHelping){
				locationClient.stop();
				return;
			}
			Intent local = new Intent("com.qz.liang.toumaps.LocationClientRecv");
			local.putExtra("actionType", LocationClientRecv.LOCATION);
			local.putExtra("planId", planId);
			local.putExtra("lat", location.getLatitude());
			local.putExtra("lng", location.getLongitude());
			// The help flag sent comes from AppState.helpMode, not from the isHelping field
			// checked above.
			local.putExtra("isHelp", AppState.helpMode);
			sendBroadcast(local);
			if(!AppState.visibleMode || planId < 1){
				return;
			}
			UserInfo myInfo = getCurrentUser();
			if(myInfo != null){
				List<NameValuePair> qparams = new ArrayList<NameValuePair>();
				qparams.add(new BasicNameValuePair("planId", String.valueOf(planId)));
				qparams.add(new BasicNameValuePair("userId", String.valueOf(myInfo.getId())));
				qparams.add(new BasicNameValuePair("lat", String.valueOf(location.getLatitude())));
				qparams.add(new BasicNameValuePair("lng", String.valueOf(location.getLongitude())));
				qparams.add(new BasicNameValuePair("isHelp", String.valueOf(AppState.helpMode?1:0)));
				// Posted with no request code or callback, so the server reply is not examined.
				HttpUtil.post("http://api.example/phone/travel/updatePos", qparams, null, null);
			}
		}
	}
}
