/*
 * Title-bar dropdown for the friend list with three items. Search opens the add-friend screen with
 * the isFriend extra set to true, scan opens the QR scanner screen, and my-code builds a
 * FriendListMyQrView for the stored account's client URI. The menu closes itself after every
 * click. setQrViewAnchor has to be called before the my-code item is used, since that popup is
 * positioned against the anchor.
 */
package com.qz.liang.toumaps.widget.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.activity.friend.AddFriendActivity;
import com.qz.liang.toumaps.activity.friend.ScanFriendQrActivity;
import com.qz.liang.toumaps.util.AppPreferences;

//好友列表标题栏菜单
@SuppressLint("ViewConstructor")
public class FriendListTitleMenu extends PopupWindow implements OnClickListener {

    // 依赖
    private Activity ctx = null;
    /**
     * Set only through setQrViewAnchor; it is the parent view passed to showAtLocation for the QR
     * popup.
     */
    private View qrViewAnchor = null;

    public FriendListTitleMenu(Activity context) {
        super(context);
        this.ctx = context;

        // 设置菜单属性
        View contentVew = View.inflate(context, R.layout.title_menu_friend, null);
        setContentView(contentVew);
        setOutsideTouchable(true);
        setTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        // 初始化样式
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        
        // 设置事件
        contentVew.findViewById(R.id.friend_menu_search).setOnClickListener(this);
        contentVew.findViewById(R.id.friend_menu_code).setOnClickListener(this);
        contentVew.findViewById(R.id.friend_menu_mycode).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.friend_menu_search:
                // 搜索好友
                Intent intentSerch = new Intent(ctx,AddFriendActivity.class);
                intentSerch.putExtra("isFriend", true);
                ctx.startActivity(intentSerch);
                break;
            case R.id.friend_menu_code:
                // 扫描好友二维码
                Intent intentQr = new Intent(ctx,ScanFriendQrActivity.class);
                ctx.startActivity(intentQr);
                break;
            case R.id.friend_menu_mycode:
                // 生成自己账号二维码
                FriendListMyQrView flmqv = new FriendListMyQrView(ctx);
                flmqv.setQrStr(new AppPreferences(ctx).getAccount().getClientUri());
                // The QR popup is centered horizontally at the top and pushed down by the title
                // bar height plus 10 pixels, so it sits just below the bar.
                flmqv.showAtLocation(qrViewAnchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, ctx.getResources().getDimensionPixelSize(R.dimen.com_title_bar_h)+10);
                break;
        }
        // Runs for every click, matched or not, so the menu never stays open after a tap.
        dismiss();
    }
    
    public void setQrViewAnchor(View qrViewAnchor){
        this.qrViewAnchor = qrViewAnchor;
    }
}
