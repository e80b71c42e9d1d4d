/*
 * Shows a team member who is off the visible map as an avatar pinned to the map's edge, with an
 * arrow rotated toward the member. onCalPos first applies the centring offset and then clamps the
 * point into the rectangle set by setMapBound, so the marker never leaves that area. setDirection
 * records the angle in curRot and rotates only the arrow view.
 */
package com.qz.liang.toumaps.widget.map.travel.tag;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.entity.travel.PlanLocation;
import com.qz.liang.toumaps.widget.img.round.RoundedImageView;

/**
 * 表示在地图外部的队员控件<br>
 * 显示队员头像，与队员的方向<br>
 * 
 */
public class TagFriendOutMapView extends TagView {
    private View vHelp = null;
    private View vDir = null;
    private RoundedImageView rivImg = null;

    private int relX = 0;
    private int relY = 0;

    private PlanLocation member = null;

    // 当前旋转角度
    private float curRot = 0.0f;
    // 碰撞盒数据
    private Rect bound = new Rect();

    public TagFriendOutMapView(Context context) {
        super(context);
        View con = View.inflate(context, R.layout.tag_friend_out_map, null);
        addView(con, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        relX = -(getResDimenPix(R.dimen.map_tag_out_map_friend_container_w) / 2);
        // Example: container 80×100 and avatar 40 give (-40, -80), so the point is the horizontal
        // centre, 20 px above the bottom edge.
        relY = -(getResDimenPix(R.dimen.map_tag_out_map_friend_container_h) - getResDimenPix(R.dimen.map_tag_out_map_friend_size) / 2);
        vHelp = con.findViewById(R.id.ivHelp);
        rivImg = (RoundedImageView) con.findViewById(R.id.img);
        vDir = con.findViewById(R.id.img_direction);
    }

    public float getCurRot() {
        return curRot;
    }

    public ImageView getImg() {
        return rivImg;
    }

    public PlanLocation getMember() {
        return member;
    }

    @Override
    public Point onCalPos(Point pos) {
        pos.x += relX;
        pos.y += relY;
        // 计算碰撞校正
        if (!bound.contains(pos.x, pos.y)) {
            if (pos.y < bound.top)
                pos.y = bound.top;
            if (pos.y > bound.bottom)
                pos.y = bound.bottom;
            if (pos.x < bound.left)
                pos.x = bound.left;
            if (pos.x > bound.right)
                pos.x = bound.right;
        }
        return pos;
    }

    /**
     * 设置在地图外部的标记旋转方向
     */
    public void setDirection(float dir) {
        curRot = dir;
        // The rotation always runs from 0 to dir about the arrow's centre, and fillAfter keeps the
        // final angle after the 10 ms run.
        RotateAnimation ra = new RotateAnimation(0, dir,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        ra.setFillAfter(true);
        ra.setDuration(10);
        vDir.startAnimation(ra);
    }

    /**
     * 设置队员标记是否显示位置帮助图标
     */
    public void setHelp(boolean isShow) {
        vHelp.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 外部定义显示的区域<br>
     * 以左上角作为参照点，因此需要减去自身控件的宽高
     */
    public void setMapBound(Rect bound) {
        // Right and bottom are reduced by the container size so the clamp in onCalPos applies to
        // the view's top-left corner.
        this.bound.left = bound.left;
        this.bound.top = bound.top;
        this.bound.right = bound.right
                - getResDimenPix(R.dimen.map_tag_out_map_friend_container_w);
        this.bound.bottom = bound.bottom
                - getResDimenPix(R.dimen.map_tag_out_map_friend_container_h);
    }

    /**
     * 将队员标记与某一具体的队员关联
     */
    public void setMember(PlanLocation member) {
        this.member = member;
    }

}
