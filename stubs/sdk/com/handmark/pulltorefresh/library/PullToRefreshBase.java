/*
 * Stand-in for the PullToRefresh library's base view
 * com.handmark.pulltorefresh.library.PullToRefreshBase, written from this app's calls. It stacks an
 * indicator above the refreshable view. A downward drag that starts while the refreshable view is
 * at its top is taken from it (its own touch listener still sees the press): the indicator grows
 * with the drag, and letting go past the threshold shows the refreshing state and calls the
 * listener's onRefresh(this). setRefreshing() shows the refreshing state without calling the
 * listener; onRefreshComplete() ends it.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	/**
	 * The refresh listener: onRefresh(view) is called on the main thread when the user pulls the
	 * view down far enough and lets go.
	 */
	public static interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	// The indicator grows by half the drag distance.
	private static final float FRICTION = 2f;

	private final TextView indicator;
	private final T refreshableView;
	private final int touchSlop;
	private final int threshold;
	private OnRefreshListener<T> listener = null;
	private boolean refreshing = false;
	private boolean pulling = false;
	private float startX;
	private float startY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = Math.round(48 * context.getResources().getDisplayMetrics().density);
		indicator = new TextView(context);
		indicator.setGravity(Gravity.CENTER);
		indicator.setVisibility(GONE);
		addView(indicator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		refreshableView = createRefreshableView(context);
		addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
	}

	protected abstract T createRefreshableView(Context context);

	/**
	 * Whether the refreshable view shows its top, so a downward drag is a pull.
	 */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	/**
	 * Shows the refreshing state.
	 */
	public final void setRefreshing() {
		refreshing = true;
		indicator.setText("正在加载…");
		indicator.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		indicator.setVisibility(VISIBLE);
		indicator.requestLayout();
	}

	/**
	 * Ends the refreshing state.
	 */
	public final void onRefreshComplete() {
		refreshing = false;
		hideIndicator();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startX = ev.getX();
			startY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!pulling) {
				pulling = startsPull(ev);
			}
			break;
		default:
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no child takes the press.
			startX = ev.getX();
			startY = ev.getY();
			pulling = false;
			return !refreshing && isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			if (!pulling) {
				pulling = startsPull(ev);
			}
			if (pulling) {
				showPull(pullDistance(ev));
			}
			return pulling;
		case MotionEvent.ACTION_UP:
			if (pulling) {
				pulling = false;
				if (pullDistance(ev) >= threshold && listener != null) {
					setRefreshing();
					listener.onRefresh(this);
				} else {
					hideIndicator();
				}
				return true;
			}
			return false;
		case MotionEvent.ACTION_CANCEL:
			if (pulling) {
				pulling = false;
				hideIndicator();
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	private boolean startsPull(MotionEvent ev) {
		float dy = ev.getY() - startY;
		float dx = ev.getX() - startX;
		return !refreshing && dy > touchSlop && dy > Math.abs(dx) && isReadyForPull();
	}

	private int pullDistance(MotionEvent ev) {
		return Math.max(0, Math.round((ev.getY() - startY) / FRICTION));
	}

	private void showPull(int distance) {
		indicator.setText(distance >= threshold ? "松开加载" : "下拉加载更多");
		indicator.getLayoutParams().height = distance;
		indicator.setVisibility(VISIBLE);
		indicator.requestLayout();
	}

	private void hideIndicator() {
		indicator.setVisibility(GONE);
		indicator.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		indicator.requestLayout();
	}
}
