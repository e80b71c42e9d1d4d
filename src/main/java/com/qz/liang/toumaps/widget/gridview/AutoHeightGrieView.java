/*
 * GridView subclass that changes only how height is measured under wrap_content; any other height
 * is measured as usual.
 */
package com.qz.liang.toumaps.widget.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class AutoHeightGrieView extends GridView{
	
	public AutoHeightGrieView(Context context) {
		super(context);
	}

	public AutoHeightGrieView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoHeightGrieView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * With wrap_content height, measures with the largest possible height so
	 * that all rows are shown.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {		
		if(getLayoutParams().height == LayoutParams.WRAP_CONTENT){
			// (1 << 29) - 1 is a very large size that still fits in the size bits of a
			// MeasureSpec, so with AT_MOST the grid takes the height its rows need.
			int customHeightMeasureSpec = MeasureSpec.makeMeasureSpec((1 << 29) - 1, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, customHeightMeasureSpec);
		}else{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

}
