/*
 * A menu dialog of ten schedule kinds that closes on an outside touch. Tapping one closes it and
 * hands the kind to a listener as a number from 0 to 9, in the order the buttons are wired below.
 */
package com.qz.liang.toumaps.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.qz.liang.toumaps.R;

public class AddScheduleDialog extends Dialog implements View.OnClickListener {
	private OnAddScheduleDialogListener listener = null;

	
	public AddScheduleDialog(Context context) {
		super(context, R.style.txt_menu_dialog);
		
		setContentView(R.layout.dlg_add_schedule);
		
		setCanceledOnTouchOutside(true);
		
		
		// Each id wired here must also appear in the switch in onClick, or its tap falls through
		// to the custom kind 9.
		findViewById(R.id.scenic).setOnClickListener(this);
		findViewById(R.id.rejoin).setOnClickListener(this);
		findViewById(R.id.drive).setOnClickListener(this);
		findViewById(R.id.plane).setOnClickListener(this);
		findViewById(R.id.bus).setOnClickListener(this);
		findViewById(R.id.train).setOnClickListener(this);
		findViewById(R.id.eat).setOnClickListener(this);
		findViewById(R.id.sleep).setOnClickListener(this);
		findViewById(R.id.free_activity).setOnClickListener(this);
		findViewById(R.id.self_define).setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// Starts at 9, the same value as self_define, so any id not matched below is also reported
		// as 9.
		int scheduleType = 9;
		switch (v.getId()) {
		case R.id.scenic:
			scheduleType = 0;
			break;
		case R.id.rejoin:
			scheduleType = 1;
			break;
		case R.id.drive:
			scheduleType = 2;
			break;
		case R.id.plane:
			scheduleType = 3;
			break;
		case R.id.bus:
			scheduleType = 4;
			break;
		case R.id.train:
			scheduleType = 5;
			break;
		case R.id.eat:
			scheduleType = 6;
			break;
		case R.id.sleep:
			scheduleType = 7;
			break;
		case R.id.free_activity:
			scheduleType = 8;
			break;
		case R.id.self_define:
			scheduleType = 9;
			break;
		}
		// The dialog closes first; with no listener set, a tap just closes it.
		dismiss();
		if (listener != null) {
			listener.OnAddScheduleDlg(scheduleType);
		}
	}

	public void setListener(OnAddScheduleDialogListener listener) {
		this.listener = listener;
	}

	public interface OnAddScheduleDialogListener {
		public void OnAddScheduleDlg(int type);
	}
}
