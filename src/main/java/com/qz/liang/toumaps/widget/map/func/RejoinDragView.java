/*
 * Builds a frame with a fixed top bar and a marker icon that can be dragged. Every constructor
 * calls init, which adds both children once. During a drag, onTouchEvent changes the shared
 * tagParams object in place so the icon follows the finger. When the finger lifts, it sends the
 * drop point to the registered listener.
 */
package com.qz.liang.toumaps.widget.map.func;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qz.liang.toumaps.R;

public class RejoinDragView extends FrameLayout {

	public RejoinDragView(Context context) {
		super(context);
		init();
	}

	public RejoinDragView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RejoinDragView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private View topView = null;
	private ImageView ivTag = null;
	private int tagRelPos = 0;
	private LayoutParams tagParams = null;
	private OnRejoinPositionListener listener = null;

	private int getResPixSize(int res) {
		return getResources().getDimensionPixelSize(res);
	}

	@SuppressLint("RtlHardcoded")
	private void init() {
		Context context = getContext();
		topView = View.inflate(context, R.layout.rejoin_drag_top, null);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				getResPixSize(R.dimen.rejoin_drag_item_h));
		int margin = getResPixSize(R.dimen.rejoin_drag_item_m);
		layoutParams.setMargins(margin, margin, margin, 0);
		addView(topView, layoutParams);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		tagParams = new LayoutParams(0, 0);
		ivTag = new ImageView(context);
		ivTag.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ivTag.setImageResource(R.drawable.ic_rejoin_drag);
		tagParams.width = getResPixSize(R.dimen.rejoin_drag_icon_size);
		tagParams.height = tagParams.width;
		// Offset that centres the icon on the finger: minus half the icon width, so a 48 px icon
		// gives -24.
		tagRelPos = (tagParams.width / -2);

		// Centres the icon vertically within the top bar: a 60 px bar, a 40 px icon and an 8 px
		// margin give (60-40)/2+8 = 18.
		tagParams.topMargin = (getResPixSize(R.dimen.rejoin_drag_item_h) - tagParams.height) / 2
				+ margin;
		tagParams.rightMargin = getResPixSize(R.dimen.rejoin_drag_icon_mr);
		tagParams.gravity = Gravity.RIGHT;
		addView(ivTag, tagParams);
	}

	@SuppressLint("RtlHardcoded")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_MOVE) {
			// Switches to left gravity so leftMargin takes effect; nothing here sets it back to
			// right after release.
			tagParams.gravity = Gravity.LEFT;
			// The same tagRelPos is used on both axes, which centres the square icon under the
			// finger.
			tagParams.leftMargin = (int) event.getX() + tagRelPos;
			tagParams.topMargin = (int) event.getY() + tagRelPos;
			ivTag.setLayoutParams(tagParams);
		} else if (action == MotionEvent.ACTION_UP) {
			if (listener != null) {
				int iconSize = getResPixSize(R.dimen.rejoin_drag_icon_size);
				Rect r = new Rect();
				getGlobalVisibleRect(r);
				// Reports y shifted down by half the icon size, so a touch at (100,200) with a 48
				// px icon yields (100,224).
				listener.onRejoinPos((int) event.getX(), iconSize / 2
						+ (int) event.getY());
			}
		}
		// Consumes every event, so the view keeps receiving MOVE and UP after DOWN.
		return true;
	}

	public void setListener(OnRejoinPositionListener listener) {
		this.listener = listener;
	}

}
