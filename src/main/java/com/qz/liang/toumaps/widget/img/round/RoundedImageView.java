package com.qz.liang.toumaps.widget.img.round;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆角图片
 * The app's name for com.makeramen's RoundedImageView, whose riv_* attributes it takes.
 */
public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
