/*
 * Lets the user pick a rejoin time for a point set with setPos, and reports the result to a
 * MenuListener when the popup closes. The hour and minute fields open a 24-hour TimePickerDialog.
 * onTimeSet checks the pick against the current time and stores it, and OK accepts only a valid
 * pick. Every dismissal, including taps outside, goes through the overridden dismiss.
 */
package com.qz.liang.toumaps.widget.map.travel.menu;

import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.callback.location.MenuListener;

import java.util.Calendar;

public class TitleMenuSetRejoinTime extends PopupWindow implements OnTimeSetListener, OnClickListener {
	private Context ctx = null;
	/**
	 * Set only by OK with a valid time; dismiss reads it to choose between reporting the point and
	 * reporting a cancel.
	 */
	private boolean isOk = false;
	private TimePickerDialog timePickerDlg = null;
	private View contentView = null;
	private MenuListener listener = null;
	private int x = 0;
	private int y = 0;
	/**
	 * Milliseconds since midnight of the picked time, or -1 when no valid time has been picked
	 * since the last show.
	 */
	private long time = -1;
	
	public TitleMenuSetRejoinTime(Context ctx){
		super(ctx);
		this.ctx = ctx;
		contentView = View.inflate(ctx, R.layout.rejoin_set_time, null);
		setContentView(contentView); 
		setOutsideTouchable(true);
		setTouchable(true);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		findViewById(R.id.etHour).setOnClickListener(this);
		findViewById(R.id.etMin).setOnClickListener(this);
		findViewById(R.id.btnOk).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
	}

	private View findViewById(int id){
		return contentView.findViewById(id);
	}
	
	private void setDesc(int hour, int min){
		TextView tv = (TextView)findViewById(R.id.tvDesc);
		tv.setText("距离现在还有   " + hour + " 时 " + min + "分");
	}
	
	@Override
	public void dismiss() {
		// Cancel and outside taps reach the else branch, which reports true with a zero position.
		if(isOk){
			if(listener != null)
				listener.onLocationUpdated(false, x, y, time);
		}else{
			if(listener != null)
				listener.onLocationUpdated(true, 0, 0, time);
		}
		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.etHour:
		case R.id.etMin:{
			// The dialog is built once with the time of its first opening and then reused, so
			// later openings do not start again from the current time.
			if(timePickerDlg == null){
				Calendar c = Calendar.getInstance();
				timePickerDlg = new TimePickerDialog(ctx, this, c.get(Calendar.HOUR_OF_DAY), 
						c.get(Calendar.MINUTE), true); 
			}
			timePickerDlg.show();
		}break;
		case R.id.btnOk:{
			if(time < 0){
				Toast.makeText(ctx, "时间不能早于当前时间", Toast.LENGTH_SHORT).show();
			}else{
				isOk = true;
				this.dismiss();
			}
		}break;
		case R.id.btnCancel:{
			isOk = false;
			this.dismiss();
		}break;
		}
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		Calendar c = Calendar.getInstance();
		long nowSeconds = c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60;
		// The extra 60 seconds accepts the current minute. At 14:30, picking 14:30 gives 52260
		// against 52200 and passes, while 14:29 gives exactly 52200 and fails.
		long pickedSeconds = hourOfDay * 3600 + minute * 60 + 60;
		if(nowSeconds < pickedSeconds){
			EditText et = (EditText)this.findViewById(R.id.etHour);
			et.setText(String.valueOf(hourOfDay));
			et = (EditText)this.findViewById(R.id.etMin);
			et.setText(String.valueOf(minute));
			// E.g. 15:45 stores 15*3600000 + 45*60000 = 56700000 ms.
			time = hourOfDay * 60 * 60 * 1000;
			time += minute * 60 * 1000;
			// remaining time split into whole hours and minutes
			int diffMin = (hourOfDay * 60 + minute) - (c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE));
			// At 14:30 with 15:45 picked, diffMin is 945 - 870 = 75, shown as 1 hour and 15
			// minutes.
			setDesc(diffMin / 60, diffMin % 60);
		}else{
			Toast.makeText(ctx, "时间不能早于当前时间", Toast.LENGTH_SHORT).show();
			// Clears an earlier valid pick, so OK is refused until a new valid time is chosen.
			time = -1;
		}
	}

	public void setListener(MenuListener listener) {
		this.listener = listener;
	}
	
	public void setPos(int x, int y){
		this.x = x;
		this.y = y;
	}

	public void showAt(View anchor){
		Calendar now = Calendar.getInstance();
		EditText et = (EditText)this.findViewById(R.id.etHour);
		et.setText(String.valueOf(now.get(Calendar.HOUR_OF_DAY)));
		et = (EditText)this.findViewById(R.id.etMin);
		et.setText(String.valueOf(now.get(Calendar.MINUTE)));
		// Each show resets the fields to now and clears the pick and an earlier OK.
		time = -1;
		isOk = false;
		setDesc(0, 0);
		this.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}

}
