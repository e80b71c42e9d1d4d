package com.qz.liang.toumaps.widget.util;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Turns a one-finger DOWN then UP that stays within the touch slop into a click at the event's
 * coordinates. A move past the slop, a second finger or a cancel drops the click.
 */
public class TouchUtil {

	public interface OnTouchListener {
		public void onClickListener(Point pos);
	}

	private OnTouchListener listener = null;
	private int touchSlop = 0;
	private float downX = 0;
	private float downY = 0;
	private boolean isClick = false;

	public TouchUtil(Context context){
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnTouchListener(OnTouchListener listener) {
		this.listener = listener;
	}

	private boolean inSlop(MotionEvent event){
		return Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop;
	}

	public boolean onTouchEvent(MotionEvent event){
		switch(event.getAction() & MotionEvent.ACTION_MASK){
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			isClick = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if(event.getPointerCount() > 1 || !inSlop(event))
				isClick = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_CANCEL:
			isClick = false;
			break;
		case MotionEvent.ACTION_UP:
			if(isClick && inSlop(event) && listener != null)
				listener.onClickListener(new Point((int)event.getX(), (int)event.getY()));
			isClick = false;
			break;
		}
		return true;
	}
}
