/*
 * Alerts the user with the default notification sound, a short vibration or both. Each method is a
 * synchronized static, so calls from different threads take turns on the class lock.
 */
package com.qz.liang.toumaps.util;

import android.app.Service;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

public class Notifier {

	public synchronized static void playRingtone(Context context){
		Uri noti=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone r=RingtoneManager.getRingtone(context, noti);
		// getRingtone can return null when no ringtone resolves for the URI, so play is guarded.
		if(r!=null)r.play();
	}

	public synchronized static void notifyUser(Context context,boolean playRingtone,boolean vibrate){
		if(playRingtone)playRingtone(context);
		if(vibrate)vibrate(context);
	}

	public synchronized static void vibrate(Context context){
		Vibrator vi=(Vibrator)context.getSystemService(Service.VIBRATOR_SERVICE);
		if(vi.hasVibrator()){
			// Waits 140 ms, vibrates 140 ms once (repeat -1: no loop).
			long[] pattern = {140, 140};
			vi.vibrate(pattern, -1); 
		}
	}
}
