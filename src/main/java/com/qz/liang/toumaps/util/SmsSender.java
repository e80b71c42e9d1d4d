/*
 * Opens the system SMS composer filled in with a recipient and body; it does not send the message
 * itself.
 */
package com.qz.liang.toumaps.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 发送短信模块
 * 
 */
public class SmsSender {

	public static boolean sendSms(Context context, String phone, String content) {
		boolean isSuccess = true;
		// An invalid number returns false before any intent is built; true only means the composer
		// intent was started, not that a message went out.
		if (!RegexValidator.isMobileNumber(phone)) {
			isSuccess = false;
			return isSuccess;
		}
		Uri uri = Uri.parse("smsto:" + phone);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// NEW_TASK lets a context that is not an Activity, such as a service or the application
		// context, start the composer.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("sms_body", content);
		context.startActivity(intent);
		return isSuccess;
	}
}
