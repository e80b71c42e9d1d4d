package com.qz.liang.toumaps.widget.map.travel;

/**
 * <p/> 地图监听器.
 */
public interface OnTravelMapListener {
    /**
     * 地图尺寸变动事件.
     * @param which 哪个地图
     */
    void onMapResize(TravelMap which);
}
