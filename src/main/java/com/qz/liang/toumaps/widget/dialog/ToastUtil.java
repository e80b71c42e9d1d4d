/*
 * Shows a toast with the app's own text layout in place of the system look, placed at the bottom
 * edge with no offset; the duration is passed straight to the Toast.
 */
package com.qz.liang.toumaps.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qz.liang.toumaps.R;

public class ToastUtil {
	public static void showToast(Context context,String message,int duration){
		Toast toast = new Toast(context);
		toast.setDuration(duration);
		View view = View.inflate(context, R.layout.toast, null);
		((TextView)view.findViewById(R.id.tvText)).setText(message);
		toast.setView(view);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
	}
}
