/*
 * Fixed-size share popup for the scenic detail screen, dropped directly below the activity's share
 * view when show is called.
 */
package com.qz.liang.toumaps.widget.menu;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import com.qz.liang.toumaps.R;

/**
 * 景点详情的“分享”的弹出菜单
 * 
 */
public class ScenicDetailMenu extends PopupWindow {

    private Activity ctx = null;

    public ScenicDetailMenu(Activity activity) {
        super(activity);
        this.ctx = activity;
        setContentView(View.inflate(ctx, R.layout.menu_scenic_detail, null));
        setOutsideTouchable(true);
        setTouchable(true);
        setFocusable(true);
        // A transparent non-null background lets outside touches dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        setWidth(getResPisDimen(R.dimen.scenic_detail_menu_w));
        setHeight(getResPisDimen(R.dimen.scenic_detail_menu_h));
    }
    
    private int getResPisDimen(int id){
        return ctx.getResources().getDimensionPixelSize(id);
    }

    public void show() {
        // Requires the activity's layout to contain R.id.share as the anchor.
        showAsDropDown(ctx.findViewById(R.id.share), 0, 0);
    }
}
