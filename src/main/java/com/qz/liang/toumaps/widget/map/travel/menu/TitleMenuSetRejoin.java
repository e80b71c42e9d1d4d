/*
 * Covers the window with a RejoinDragView in a popup. When the view reports a position, the popup
 * closes itself and passes the x and y on to its own listener.
 */
package com.qz.liang.toumaps.widget.map.travel.menu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.qz.liang.toumaps.widget.map.func.OnRejoinPositionListener;
import com.qz.liang.toumaps.widget.map.func.RejoinDragView;

public class TitleMenuSetRejoin extends PopupWindow implements OnRejoinPositionListener {

	private Context ctx = null;
	private OnRejoinPositionListener listener = null;
	
	public TitleMenuSetRejoin(Context ctx){
		super(ctx);
		this.ctx = ctx;
		RejoinDragView view = new RejoinDragView(ctx);
		setContentView(view); 
		setOutsideTouchable(true);
		setTouchable(true);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		// Fills the window in both directions so the drag view can report a position anywhere it
		// covers.
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		view.setListener(this);
	}

	public void setListener(OnRejoinPositionListener listener) {
		this.listener = listener;
	}

	public void showAt(View anchor){
		this.showAsDropDown(anchor);
	}

	@Override
	public void onRejoinPos(int x, int y) {
		// Dismisses before forwarding, so the point is reported only after the overlay has closed.
		this.dismiss();
		if(listener != null)
			listener.onRejoinPos(x, y);
	}

}
