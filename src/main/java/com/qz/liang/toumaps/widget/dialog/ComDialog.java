/*
 * A two-button confirm dialog that reports its outcome to one listener as a state code, together
 * with a tag the caller sets. A button press records STATE_NEG or STATE_OK and then dismisses, and
 * the dismiss and cancel callbacks pass on whatever state was recorded. show resets the state, so
 * closing without a button, such as by touching outside, reports STATE_CANCEL. The setters return
 * the dialog so that text, colours and images can be set in a chain.
 */
package com.qz.liang.toumaps.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qz.liang.toumaps.R;

public class ComDialog extends Dialog implements DialogInterface.OnCancelListener,
		DialogInterface.OnDismissListener, View.OnClickListener {
	public static final int STATE_CANCEL = 0;
	public static final int STATE_OK = 1;

	public static final int STATE_NEG = -1;

	private int state = STATE_CANCEL;

	/**
	 * Caller-owned value passed back unchanged in every response, so one listener can tell several
	 * prompts apart.
	 */
	private Object tag = null;
	private OnComDialogListener listener = null;

	public ComDialog(Context context) {
		super(context, R.style.com_dialog);
		setContentView(R.layout.dialog_common);

		 setCanceledOnTouchOutside(true);

		findViewById(R.id.con_neg).setOnClickListener(this);
		findViewById(R.id.con_pos).setOnClickListener(this);
		// Because the dialog registers itself, the result goes out through onDismiss however the
		// dialog closes.
		this.setOnDismissListener(this);
		this.setOnCancelListener(this);
	}

	public Object getTag() {
		return tag;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (listener != null) {
			listener.onComDialogResp(this, tag, this.state);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.con_neg:
			state = STATE_NEG;
			break;
		case R.id.con_pos:
			state = STATE_OK;
			break;
		}
		dismiss();

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (listener != null) {
			listener.onComDialogResp(this, tag, this.state);
		}

	}

	public void setListener(OnComDialogListener listener) {
		this.listener = listener;
	}

	public ComDialog setNegStr(String string) {
		((TextView) findViewById(R.id.tvNeg)).setText(string);
		return this;
	}

	public ComDialog setNegtImg(int resID) {
		((ImageView) findViewById(R.id.img_neg)).setImageResource(resID);
		return this;
	}

	public ComDialog setNetStrColor(int color) {
		((TextView) findViewById(R.id.tvNeg)).setTextColor(color);

		return this;
	}

	public ComDialog setPostImg(int resID) {
		((ImageView) findViewById(R.id.img_pos)).setImageResource(resID);

		return this;
	}

	public ComDialog setPostStr(String string) {
		((TextView) findViewById(R.id.tvPos)).setText(string);
		return this;
	}

	public ComDialog setPostStrColor(int color) {
		((TextView) findViewById(R.id.tvPos)).setTextColor(color);

		return this;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public ComDialog setText(String string) {
		((TextView) findViewById(R.id.tv_content)).setText(string);
		return this;
	}

	@Override
	public void show() {
		// Without this reset, a reused dialog would report the last button's state when it is next
		// closed by an outside touch.
		state = STATE_CANCEL;
		super.show();
	}
}
