/*
 * Hides the soft keyboard when a touch starts on the view this listener is attached to.
 */
package com.qz.liang.toumaps.activity.im;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;

/**
 * 按下时隐藏软键盘
 */
class KeyboardHideListener implements OnTouchListener {

	final ChatActivity chatActivity;

	KeyboardHideListener(ChatActivity chatActivity) {
		this.chatActivity = chatActivity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			// The InputMethodManager is fetched on first use and cached on ChatActivity, so later
			// touches reuse it.
			if (chatActivity.inputMethodManager == null) {
				chatActivity.inputMethodManager = (InputMethodManager) chatActivity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
			}

			// Both checks are needed: with no focused view, or a focused view without a window
			// token, there is no window to hide the keyboard from. HIDE_NOT_ALWAYS leaves a
			// keyboard that was forced open still showing.
			if (chatActivity.getCurrentFocus() != null
					&& chatActivity.getCurrentFocus().getWindowToken() != null) {
				chatActivity.inputMethodManager.hideSoftInputFromWindow(
						chatActivity.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}

		}
		// Returns false so the touch still reaches the view's normal handling.
		return false;
	}

}
