/*
 * Shows a small drop-down menu under a given anchor with two marking commands, and forwards the
 * chosen command to a MarkMenuListener as a numeric id. The popup's width comes from
 * map_title_menu_w, and the same size sets how far it shifts left.
 */
package com.qz.liang.toumaps.widget.map.travel.menu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.callback.list.MarkMenuListener;

public class TitleMenuMark extends PopupWindow implements OnClickListener {

	private Context ctx = null;
	private MarkMenuListener listener = null;
	
	public TitleMenuMark(Context ctx){
		super(ctx);
		this.ctx = ctx;
		View contentView = View.inflate(ctx, R.layout.title_menu_mark, null);
		setContentView(contentView); 
		setOutsideTouchable(true);
		setTouchable(true);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		setWidth(getResPisDimen(R.dimen.map_title_menu_w));
		setHeight(LayoutParams.WRAP_CONTENT);
		contentView.findViewById(R.id.btnStopMark).setOnClickListener(this);
		contentView.findViewById(R.id.btnMyCentermark).setOnClickListener(this);
	}
	
	private int getResPisDimen(int resId){
		return ctx.getResources().getDimensionPixelSize(resId);
	}
	
	public void setListener(MarkMenuListener listener) {
		this.listener = listener;
	}

	public void showAt(View anchor){
		// Shifted left by a quarter of the menu width, e.g. 40 px for a 160 px width, and down by
		// map_title_menu_mt.
		this.showAsDropDown(anchor, -getResPisDimen(R.dimen.map_title_menu_w)/4, 
				getResPisDimen(R.dimen.map_title_menu_mt));
	}

	@Override
	public void onClick(View v) {
		int id = -1;
		switch(v.getId()){
		case R.id.btnStopMark:
			id = 129;
			break;
		case R.id.btnMyCentermark:
			id = 130;
			break;
		}
		// Dismisses before notifying, and only the two known buttons produce a callback, and only
		// when a listener is set.
		this.dismiss();
		if(id != -1 && listener != null)
			listener.onPositionSelected(id);
	}

}
