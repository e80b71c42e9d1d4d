/*
 * A dialog with one text field and an OK button. Pressing OK passes the trimmed text to the
 * listener and then closes the dialog.
 */
package com.qz.liang.toumaps.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.qz.liang.toumaps.R;

public class RemarkFriendDialog extends Dialog implements View.OnClickListener {
	private OnRemarkDlgListener listener = null;

	public RemarkFriendDialog(Context context){
		super(context, R.style.com_dialog);
		setContentView(R.layout.dlg_remark_friend);

		setCanceledOnTouchOutside(true);
		

		findViewById(R.id.btn_ok).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		String string = null;
		// The field is read only when a listener is set, and an entry of only spaces arrives as an
		// empty string.
		if(listener!=null){			
			string = ((EditText)findViewById(R.id.et_name)).getText().toString().trim();
			listener.OnRemarkDlgStr(string);
		}
		dismiss();
	}

	public void setListener(OnRemarkDlgListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Replaces what is in the field; the listener still receives the text trimmed.
	 */
	public void setText(String s){
		((EditText)findViewById(R.id.et_name)).setText(s);
	}

	public interface OnRemarkDlgListener {
		public void OnRemarkDlgStr(String string);
	}
}
