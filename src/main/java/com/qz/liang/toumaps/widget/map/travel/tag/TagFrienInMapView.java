/*
 * Draws a team member's avatar marker for a member whose position lies inside the visible map. The
 * constructor precomputes an offset from dimension resources, which onCalPos adds, so the given
 * point lands on the marker's tag. isInMap uses the same offset to test whether the whole
 * container would fit within a map rectangle. The member and the avatar view are only stored and
 * exposed, and callers fill them in.
 */
package com.qz.liang.toumaps.widget.map.travel.tag;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.entity.travel.PlanLocation;
import com.qz.liang.toumaps.widget.img.round.RoundedImageView;

/**
 * 表示在地图内部的队员控件<br>
 * 显示队员头像，与队员标记<br>
 * 
 */
public class TagFrienInMapView extends TagView {
    private View vHelp = null;
    private RoundedImageView rivImg = null;

    private int relX = 0;
    private int relY = 0;

    private PlanLocation member = null;

    public TagFrienInMapView(Context context) {
        super(context);
        View con = View.inflate(context, R.layout.tag_friend_in_map, null);
        addView(con, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        vHelp = con.findViewById(R.id.ivHelp);
        rivImg = (RoundedImageView) findViewById(R.id.img);
        // Example: container width 100 and tag width 20 give relX -90, so the point lies 10 px
        // from the right edge. relY puts it on the bottom edge.
        relX = -(getResDimenPix(R.dimen.map_tag_in_map_friend_container_w) - getResDimenPix(R.dimen.map_tag_in_map_friend_tag_w)
                / 2);
        relY = -getResDimenPix(R.dimen.map_tag_in_map_friend_container_h);
    }

    public PlanLocation getMember() {
        return member;
    }

    public ImageView getRivImg() {
        return rivImg;
    }

    /**
     * 检测队员的标记是否在地图内
     */
    public boolean isInMap(Point mapOffset,
            Rect mapBound) {
        // A new Point is passed because onCalPos modifies its argument, and this keeps the
        // caller's mapOffset unchanged.
        Point pos = onCalPos(new Point(mapOffset.x, mapOffset.y));
        Rect bound = new Rect(mapBound.left, mapBound.top, mapBound.right,
                mapBound.bottom);
        // Shrinking the right and bottom edges by the container size means that contains on the
        // top-left corner is true only when the whole view fits. Rect.contains excludes the right
        // and bottom edges and is false for an empty rectangle.
        bound.right -= getResDimenPix(R.dimen.map_tag_in_map_friend_container_w);
        bound.bottom -= getResDimenPix(R.dimen.map_tag_in_map_friend_container_h);
        // 判断是否在地图内部
        return bound.contains(pos.x, pos.y);
    }

    @Override
    public Point onCalPos(Point pos) {
        pos.x += relX;
        pos.y += relY;
        return pos;
    }

    /**
     * 设置队员标记是否显示位置帮助图标
     */
    public void setHelp(boolean isShow) {
        vHelp.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 将队员标记与某一具体的队员关联
     */
    public void setMember(PlanLocation member) {
        this.member = member;
    }

}
