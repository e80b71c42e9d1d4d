/*
 * Reuses the single-field input dialog and adds a settable hint on its field, empty by default.
 */
package com.qz.liang.toumaps.widget.dialog;

import android.content.Context;
import android.widget.EditText;

import com.qz.liang.toumaps.R;

public class ComInputDlg extends RemarkFriendDialog {
	public ComInputDlg(Context context) {
		super(context);
		this.setHint("");
	}
	public void setHint(String hint){
		((EditText)findViewById(R.id.et_name)).setHint(hint);
	}
}
