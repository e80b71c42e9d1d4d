/*
 * Shows a full-width drop-down popup with a share entry and a scenic-detail entry, anchored under
 * the activity's satelliteMenu view. Call setScenicId before show, because show reads the id to
 * decide whether the detail entry appears, and onClick passes it to ScenicDetailActivity.
 */
package com.qz.liang.toumaps.widget.map.travel.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.activity.scenic.ScenicDetailActivity;
import com.qz.liang.toumaps.activity.travel.ShareScenicActivity;

@SuppressLint("ViewConstructor")
public class MenuShare extends PopupWindow implements OnClickListener  {

	private Activity ctx = null;
	/**
	 * Stays -1 until setScenicId is called, and any value of zero or below hides the detail entry
	 * in show.
	 */
	private int scenicId = -1;
	
	private View contentView = null;
	public MenuShare(Activity ctx){
		super(ctx);
		this.ctx = ctx;
		contentView = View.inflate(ctx, R.layout.memu_share, null);
		setContentView(contentView); 
		setOutsideTouchable(true);
		setTouchable(true);
		setFocusable(true);
		// A non-null background is set alongside setOutsideTouchable so that taps outside the
		// popup can dismiss it.
		setBackgroundDrawable(new ColorDrawable(0));
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		contentView.findViewById(R.id.item_share).setOnClickListener(this);
		contentView.findViewById(R.id.item_scenic_detail).setOnClickListener(this);
	}
	
	private int getResPisDimen(int resId){
		return ctx.getResources().getDimensionPixelSize(resId);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.item_scenic_detail:{
			Intent it = new Intent(ctx, ScenicDetailActivity.class);
			it.putExtra("id", scenicId);
			ctx.startActivity(it);
		}break;
		case R.id.item_share:{
			Intent it = new Intent(ctx, ShareScenicActivity.class);
			ctx.startActivity(it);
		}break;
		}
		// Runs after either branch, and for any other clicked id too, so every click closes the
		// popup.
		this.dismiss();
	}

	public void setScenicId(int scenicId){
		this.scenicId = scenicId;
	}
	
	public void show() {
		View img = ctx.findViewById(R.id.satelliteMenu);
		contentView.findViewById(R.id.item_scenic_detail).setVisibility(scenicId > 0?View.VISIBLE:View.GONE);
		// The negative y offset moves the popup up from the anchor's bottom edge by
		// menu_share_off_y pixels.
		this.showAsDropDown(img, 0, -getResPisDimen(R.dimen.menu_share_off_y));
	}

}
