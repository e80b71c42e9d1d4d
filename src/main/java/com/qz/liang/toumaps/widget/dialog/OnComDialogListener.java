/*
 * Callback for ComDialog results: the dialog, its tag and a STATE_ code.
 */
package com.qz.liang.toumaps.widget.dialog;

public interface OnComDialogListener {
	public void onComDialogResp(ComDialog dialog,Object tag,int state);
}
