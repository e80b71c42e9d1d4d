/*
 * Shows the user's own marker on the map and turns its centre image toward the direction of travel
 * whenever a new coordinate arrives. The constructor reads the container size from dimension
 * resources and precomputes an offset that onCalPos adds, so the marker's location dot sits on the
 * screen point passed to setPos. setLocation hands the stored previous coordinate and the new one
 * to GeoUtil.calculateBearing before overwriting them, then applies the returned angle as a
 * rotation animation. setHelp starts or stops an endless fade on the help view.
 */
package com.qz.liang.toumaps.widget.map.travel.tag;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mapapi.model.LatLng;
import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.util.GeoUtil;

/**
 * 地图上的自己的气泡图标控件<br>
 * 显示自己当前的位置<br>
 * 设置定位坐标点
 * 即可自动旋转指向当前的朝向<br>
 * 
 */
public class MyLocationView extends TagView {

    /**
     * Both start at 0, so the first setLocation computes the bearing from coordinate (0, 0).
     */
    private double lat = 0;
    private double lng = 0;
    private float preRot = 0;
    private ImageView ivCenter = null;
    /**
     * Offset added to the target point so it lands on the dot inside the container rather than at
     * the container's top-left corner.
     */
    private Point relPos = new Point();
    private Point viewSize = new Point();
    private View vHelp = null;
    private AlphaAnimation alphaAnim = null;

    public MyLocationView(Context context) {
        super(context);
        View con = View.inflate(context, R.layout.tag_my_location, null);
        addView(con, new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        ivCenter = (ImageView) findViewById(R.id.img);
        vHelp = findViewById(R.id.help);
        viewSize.x = getResDimenPix(R.dimen.map_my_tag_con_w);
        viewSize.y = getResDimenPix(R.dimen.map_my_tag_con_h);
        // Example: width 60, height 80, dot size 20 gives (-30, -70), which puts the point at the
        // horizontal centre and 10 px above the bottom edge.
        relPos.x = -(viewSize.x / 2);
        relPos.y = -(viewSize.y - getResDimenPix(R.dimen.map_tag_my_loc_size) / 2);
        // Fades from full to 10% opacity over 1000 ms, then reverses, forever, until
        // setHelp(false) cancels it.
        alphaAnim = new AlphaAnimation(1.0f, 0.1f);
        alphaAnim.setDuration(1000);
        alphaAnim.setRepeatCount(Animation.INFINITE);
        alphaAnim.setRepeatMode(Animation.REVERSE);
    }

    /**
     * 自动旋转指向到目标角度
     * 
     * @param rot
     *            表示设备应该指向的方向
     */
    private void setImgRotation(float rot) {
        // Every call rotates from 0 to rot about the image centre, and fillAfter keeps the final
        // angle once the 10 ms animation ends.
        RotateAnimation ra = new RotateAnimation(0, rot, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setFillAfter(true);
        ra.setDuration(10);
        ivCenter.startAnimation(ra);
    }

    public FrameLayout.LayoutParams createLayoutParams() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(viewSize.x,
                viewSize.y);
        // These margins shift the view 200 px left and 1000 px up from the parent's top-left until
        // setPos replaces them.
        lp.leftMargin = -200;
        lp.topMargin = -1000;
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        return lp;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public LatLng getLocation() {
        return new LatLng(lat, lng);
    }

    @Override
    public Point onCalPos(Point pos) {
        pos.x += relPos.x;
        pos.y += relPos.y;
        return pos;
    }

    /**
     * 设置是否显示位置帮助动画图标
     */
    public void setHelp(boolean isShow) {
        if (isShow) {
            vHelp.setAnimation(alphaAnim);
            // When hidden, the animation is cancelled and reset, so the next show starts again
            // from full opacity.
            alphaAnim.startNow();
        } else {
            vHelp.setAnimation(null);
            alphaAnim.cancel();
            alphaAnim.reset();
        }
        vHelp.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 设置位置并且自动旋转 即可自动旋转指向当前的朝向<br>
     */
    public void setLocation(double lat, double lng) {
        // The bearing must be computed before the fields are overwritten, because it uses the
        // stored coordinate as the starting point.
        float gotBearing = GeoUtil.calculateBearing(preRot,
                this.lat, this.lng, lat, lng);
        this.setImgRotation(gotBearing);
        this.lat = lat;
        this.lng = lng;
    }

}
