/*
 * Background service that tracks the user's next rejoin time and, in fixed windows around it,
 * turns on visible mode, asks LocationService to share position and opens RejoinTimeUpActivity.
 * pollTimer makes TravelTimeoutListener fetch rejoin data, and the result arrives through
 * onRejoinLoaded or onRejoin, which restarts the countdown timer whose ticks run onTimeout. The
 * lock guards currentPlan, countdown and stage.
 */
package com.qz.liang.toumaps.service.travel;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.qz.liang.toumaps.activity.travel.RejoinTimeUpActivity;
import com.qz.liang.toumaps.broadcast.travel.LocationManageRecv;
import com.qz.liang.toumaps.broadcast.travel.RejoinHandlerRecv;
import com.qz.liang.toumaps.broadcast.travel.RejoinListener;
import com.qz.liang.toumaps.business.AppState;
import com.qz.liang.toumaps.business.travel.RejoinFetcher;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.entity.travel.RejoinInfo;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.util.timer.PeriodicTimer;
import com.qz.liang.toumaps.util.timer.TimeoutListener;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TravelService extends Service implements RejoinListener, com.qz.liang.toumaps.business.travel.RejoinListener, TimeoutListener{

	/**
	 * Set to currentPlan's time by onRejoinUpdate, which makes onTimeout return early, and reset
	 * to 0 when no rejoin exists or a different plan and time arrive.
	 */
	private static long lastTimeoutMark = 0;

	private RejoinInfo currentPlan = null;
	private RejoinHandlerRecv rejoinReceiver = new RejoinHandlerRecv();
	private Lock lock = new ReentrantLock();
	private PeriodicTimer countdown = null;
	private final int countdownMs = 10000;
	
	private final int stageOne = 1;
	private final int stageTwo = 2;
	private final int stageThree = 3;
	private final int stageFour = 4;
	private final int stageFive = 5;
	/**
	 * Last reminder window already announced, 1 to 5 from earliest to latest, and 0 while none has
	 * been announced for the current rejoin time.
	 */
	private int stage = 0;
	private PeriodicTimer pollTimer = new PeriodicTimer(300000, false);

	RejoinFetcher rejoinManager = new RejoinFetcher();
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Also drops currentPlan, so a tick after this call returns at once.
	 */
	private void clearCountdown(){
		lock.lock();
		if(countdown != null){
			countdown.stopTimer();
			countdown = null;
		}
		currentPlan = null;
		lock.unlock();
	}

	@Override
	public void onCreate(){
		super.onCreate();
		rejoinReceiver.setListener(this);
		registerReceiver(rejoinReceiver, new IntentFilter("com.qz.liang.toumaps.broadcast.travel.RejoinHandlerRecv"));
		rejoinManager.setListener(this);
		pollTimer.setTickMs(30000);
		pollTimer.setListener(new TravelTimeoutListener(this));
		pollTimer.start();
	}

	@Override
	public void onDestroy(){
		unregisterReceiver(rejoinReceiver);
		pollTimer.stopTimer();
		clearCountdown();
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		super.onStartCommand(intent, flags, startId);
		return START_STICKY;
	}

	@Override
	public void onRemove(int planId) {
		if(currentPlan == null || currentPlan.getPlanId() == planId){
			clearCountdown();
		}
		AppPreferences prefer = new AppPreferences(this);
		UserInfo user = prefer.getAccount();
		if(user != null) {
			rejoinManager.fetchRejoin(user.getKey());
		}
	}

	@Override
	public void onRejoin(RejoinInfo rejoinInfo) {
		if(rejoinInfo == null){
			lastTimeoutMark = 0;
			return;
		}
		if(currentPlan != null && currentPlan.getPlanId() != rejoinInfo.getPlanId()
				&& currentPlan.getTime() != rejoinInfo.getTime()){
			lastTimeoutMark = 0;
		}
		lock.lock();
		// Keeping stage for an unchanged time stops a refetch from repeating a reminder already
		// shown, and ReentrantLock lets clearCountdown lock again while this lock is held.
		if(currentPlan == null || currentPlan.getTime() != rejoinInfo.getTime()){
			stage = 0;
		}
		clearCountdown();
		currentPlan = rejoinInfo;
		countdown = new PeriodicTimer(countdownMs, false);
		countdown.setTickMs(2000);
		countdown.setListener(this);
		countdown.start();
		lock.unlock();
	}

	@Override
	public void onRejoinUpdate(RejoinInfo plan) {
		if(currentPlan != null && currentPlan.getPlanId() == plan.getPlanId()){
			lastTimeoutMark = currentPlan.getTime();
		}
	}

	@Override
	public void onTimeout(PeriodicTimer timer) {
		lock.lock();
		if(currentPlan == null || lastTimeoutMark == currentPlan.getTime()){
			lock.unlock();
			return;
		}
		long cur = System.currentTimeMillis();
		// Milliseconds from the rejoin time, negative before it: more than 1200000 (20 minutes)
		// before, ticks do nothing, and more than that after, the rejoin is removed and refetched.
		long sinceRejoin = cur - currentPlan.getTime();
		if(sinceRejoin < -1200000){
			lock.unlock();
			return;
		}else if(sinceRejoin > 1200000){
			lock.unlock();
			onRemove(currentPlan.getPlanId());
			return;
		}
		AppState.setVisibleMode(true);
		Intent local = new Intent("com.qz.liang.toumaps.LocationManageRecv");
		local.putExtra("actionType", LocationManageRecv.HELP_POSITION);
		local.putExtra("planId", currentPlan.getPlanId());
		local.putExtra("isHelp", AppState.helpMode);
		sendBroadcast(local);
		// remind only once inside each time window around the rejoin time
		boolean notify = true;
		// Windows in minutes around the rejoin time are -20 to -17, -10 to -7, 0 to 3, 10 to 13
		// and 18 to 20. For example, at -19 minutes stage becomes 1 and the alert opens, and a
		// later tick still in that window finds stage 1 and stays silent.
		if(sinceRejoin >= -1200000 && sinceRejoin <= -1020000){
			if(stage != stageOne){
				stage = stageOne;
			}else{
				notify = false;
			}
		}else if(sinceRejoin >= -600000 && sinceRejoin <= -420000){
			if(stage != stageTwo){
				stage = stageTwo;
			}else{
				notify = false;
			}
		}else if(sinceRejoin >= 0 && sinceRejoin <= 180000){
			if(stage != stageThree){
				stage = stageThree;
			}else{
				notify = false;
			}
		}else if(sinceRejoin >= 600000 && sinceRejoin <= 780000){
			if(stage != stageFour){
				stage = stageFour;
			}else{
				notify = false;
			}
		}else if(sinceRejoin >= 1080000 && sinceRejoin <= 1200000){
			if(stage != stageFive){
				stage = stageFive;
			}else{
				notify = false;
			}
		}else{
			notify = false;
		}
		lock.unlock();
		if(notify){
			Intent alert = new Intent(this, RejoinTimeUpActivity.class);
			// Needed because the activity is started from a service context, which has no task of
			// its own.
			alert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			alert.putExtra("planId", currentPlan.getPlanId());
			alert.putExtra("time", currentPlan.getTime());
			startActivity(alert);
		}
	}
	
	@Override
	public void onRejoinLoaded(RejoinInfo rejoinInfo) {
		// A null result clears the countdown, and then onRejoin resets lastTimeoutMark.
		if(rejoinInfo == null) clearCountdown();
		onRejoin(rejoinInfo);
	}
}
