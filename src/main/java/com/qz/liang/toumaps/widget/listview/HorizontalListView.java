/*
 * Rebuilds all children from the adapter whenever the adapter is set or reports a change. It then
 * measures each child at its natural width and lays the children out left to right in one row.
 * Views are not recycled, only long clicks are forwarded to the AdapterView listener, and
 * selection is not supported.
 */
package com.qz.liang.toumaps.widget.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向排列的列表: 所有项从左到右依次排开, 宽度为各项之和, 放在HorizontalScrollView中滚动
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter = null;

	/**
	 * A change and an invalidation are handled the same way, with a full rebuild.
	 */
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void fillViews() {
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			// convertView is always null, so the adapter builds a fresh view for each position on
			// every rebuild.
			View child = adapter.getView(i, null, this);
			final int position = i;
			// The position is fixed when the child is built; the item id is read from the adapter
			// when the long click happens.
			child.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					OnItemLongClickListener l = getOnItemLongClickListener();
					return l != null && l.onItemLongClick(HorizontalListView.this, v, position, adapter.getItemId(position));
				}
			});
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			// Adding children without a layout request each time lets the single requestLayout
			// after the loop cover them all.
			addViewInLayout(child, -1, lp, true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unregistered first, so its changes no longer rebuild this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fillViews();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getPaddingLeft() + getPaddingRight();
		int h = 0;
		// The width is UNSPECIFIED, so each child takes its full width; the height comes from the
		// parent's spec minus vertical padding.
		int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			// Example: padding 8 and 8 with children 100 and 120 wide gives w = 236; h is the
			// tallest child plus the vertical padding.
			w += child.getMeasuredWidth();
			h = Math.max(h, child.getMeasuredHeight());
		}
		h += getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = getPaddingLeft();
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children are top-aligned at the top padding at their measured size; the width is not
			// limited here, and the enclosing scroll view scrolls the row.
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}
}
