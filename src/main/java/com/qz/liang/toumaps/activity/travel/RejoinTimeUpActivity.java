/*
 * Shows a rejoin-time reminder for a plan: a dialog with the time formatted as HH:mm, the default
 * ringtone, repeating vibration, and a screen wake-up when the screen is off. The activity
 * finishes on any dialog response or when the 30-second timeoutCountdown fires. A second 2-second
 * timer gets a RejoinTimeoutListener. onDestroy stops both timers and then releases the ringtone,
 * the vibration and the wake lock through releaseAlarm.
 */
package com.qz.liang.toumaps.activity.travel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;

import com.qz.liang.toumaps.broadcast.travel.RejoinHandlerRecv;
import com.qz.liang.toumaps.util.timer.PeriodicTimer;
import com.qz.liang.toumaps.util.timer.TimeoutListener;
import com.qz.liang.toumaps.widget.dialog.ComDialog;
import com.qz.liang.toumaps.widget.dialog.OnComDialogListener;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 *
 * 类描述:集合提醒
 */
public class RejoinTimeUpActivity extends Activity implements TimeoutListener,OnComDialogListener{

	/**
	 * Both values come from the planId and time extras in onCreate. time is in milliseconds, as
	 * the Date formatting uses it, and is sent back unchanged when the user chooses not to be
	 * reminded.
	 */
	private int planId = 0;
	private long time = 0;
	
	private PowerManager.WakeLock wakeLock = null;
	private ComDialog reminderDialog = null;

	private Vibrator vibrator = null;

	/**
	 * Held only inside releaseAlarm.
	 */
	Lock lock = new ReentrantLock();

	// 关闭
	private PeriodicTimer timeoutCountdown = new PeriodicTimer(30 * 1000,
			false);
	private PeriodicTimer ringCountdown = new PeriodicTimer(2 * 1000,
			false);
	
	Ringtone ringtone = null;
	
	/**
	 * Each resource may be null or already released. The ringtone is stopped only if it is
	 * playing, vibration is cancelled only if the vibrator was kept, and the wake lock is released
	 * only if it is still held.
	 */
	private void releaseAlarm(){
		lock.lock();
		if(ringtone!=null&&ringtone.isPlaying()){
			ringtone.stop();
			ringtone = null;
		}
		if(vibrator!=null){
			vibrator.cancel();
		}
		if(wakeLock!=null&&wakeLock.isHeld()){
			wakeLock.release();
		}
		lock.unlock();
	}
	
	@Override
	public void onComDialogResp(ComDialog dialog, Object tag, int resp) {
		// Only STATE_NEG sends the plan id and time through RejoinHandlerRecv. Every
		// response closes the reminder.
		if(resp==ComDialog.STATE_NEG){
			RejoinHandlerRecv.sendRejoinAt(this, planId, time);
		}
		finish();
	}
	
	@Override
	@SuppressLint("SimpleDateFormat")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		planId = bundle.getInt("planId");
		time = bundle.getLong("time");
		reminderDialog = new ComDialog(this);
		reminderDialog.setListener(this);
		// Touching outside the dialog does not close it, so the reminder ends only through a
		// button response or the timeout.
		reminderDialog.setCanceledOnTouchOutside(false);
		SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");
		reminderDialog.setText("该集中啦,集中时间：" + sDateFormat.format(new Date(time)));
		reminderDialog.setPostStr("知道啦");
		reminderDialog.setNegStr("不提醒");
		reminderDialog.show();

		int ringType = RingtoneManager.TYPE_RINGTONE;
		Uri uri = RingtoneManager.getDefaultUri(ringType);
		ringtone = RingtoneManager.getRingtone(this, uri);
		// getRingtone gives null when no ringtone can be played; the reminder still shows and vibrates.
		if(ringtone != null)
			ringtone.play();

		ringCountdown.setListener(new RejoinTimeoutListener(this));
		ringCountdown.start();
		
		vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator.hasVibrator()) {
			// Waits 2000 ms, vibrates for 3000 ms, and repeats from index 0 until releaseAlarm
			// cancels it.
			long[] pattern = { 2000, 3000 };
			vibrator.vibrate(pattern, 0);
		} else {
			// Set to null so that releaseAlarm skips cancel on devices without a vibrator.
			vibrator = null;
		}
		timeoutCountdown.setListener(this);
		timeoutCountdown.start();
		
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		boolean isScreenOff = false;
		// isInteractive is used from API 20 on, and isScreenOn on older releases.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH){
			isScreenOff = !powerManager.isInteractive();
		}else{
			isScreenOff = !powerManager.isScreenOn();
		}
		if(isScreenOff){
			// ACQUIRE_CAUSES_WAKEUP turns the screen on, and the 20000 ms timeout lets the lock
			// release itself even if releaseAlarm never runs.
			wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "Tag");
			wakeLock.acquire(20000);
		}
	}
	
	@Override
	protected void onDestroy() {
		timeoutCountdown.stopTimer();
		ringCountdown.stopTimer();
		releaseAlarm();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Called by the 30-second timer. It closes the reminder the same way as the positive button,
	 * without sending a rejoin time.
	 */
	@Override
	public void onTimeout(PeriodicTimer timer) {
		finish();
	}
	
	/**
	 * Assigned in onCreate and used only there to check the screen state and create the wake lock.
	 */
	private PowerManager powerManager=null; 
}
