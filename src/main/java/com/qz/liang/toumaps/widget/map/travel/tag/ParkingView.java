/*
 * Marks a parking position on the map with a square icon centred on the given screen point. It
 * holds the associated ParkingPosition only for callers to read back, and the shared offset is
 * applied by onCalPos on both axes.
 */
package com.qz.liang.toumaps.widget.map.travel.tag;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.entity.travel.ParkingPosition;

/**
 * 地图上的停车点标记<br>
 * 
 */
public class ParkingView extends TagView {

    private ParkingPosition parkingLocation = null;
    private int relPos = 0;

    public ParkingView(Context context) {
        super(context);
        View con = View.inflate(context, R.layout.tag_parking, null);
        addView(con, new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // Negative half the icon size, used for both x and y. Example: a 40 px icon gives -20, so
        // a point at (100, 100) places the view's corner at (80, 80).
        relPos = -getResDimenPix(R.dimen.map_tag_parking_size) / 2;
    }

    public ParkingPosition getParkingLocation() {
        return parkingLocation;
    }

    @Override
    public Point onCalPos(Point pos) {
        pos.x += relPos;
        pos.y += relPos;
        return pos;
    }

    public void setParkingLocation(ParkingPosition parkingLocation) {
        this.parkingLocation = parkingLocation;
    }

}
