/*
 * Shows one TagViewPointView per point of interest over the map. setViewPointList replaces the
 * data and rebuilds the tag list, reusing old tags first and creating new ones after, then calls
 * onInitViews. onInitViews also runs after each map frame and moves every tag to its point's
 * screen position from the map's Projection. Both methods use one lock around the tag list.
 */
package com.qz.liang.toumaps.widget.map.bdtravel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.entity.location.TravelViewPoint;
import com.qz.liang.toumaps.widget.map.travel.tag.TagViewPointView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ViewPointOverlayView extends FrameLayout {
	private MapView mapView = null;
	/**
	 * Tags in the same order as the last list passed to setViewPointList.
	 */
	private List viewPointTagList = new ArrayList();
	private List viewPointDataList = new ArrayList();

	private Lock lock = new ReentrantLock();
	/**
	 * Tag height in pixels; the width wraps its content.
	 */
	private int viewHeight = 0;
	
	public ViewPointOverlayView(Context context) {
		super(context);
		Resources res = context.getResources();
		this.viewHeight = res
				.getDimensionPixelSize(R.dimen.map_tag_view_point_container_h);
	}

	// 射到地图中加载兴趣点
	public void onInitViews() {
		// Nothing happens until a map view is set and the map has a projection. Tags are only
		// moved here, and their data comes from setViewPointList.
		lock.lock();
		if (mapView == null) {
			lock.unlock();
			return;
		}
		Projection projection = mapView.getMap().getProjection();
		if (projection == null) {
			lock.unlock();
			return;
		}
		for (TagViewPointView vpView : (List<TagViewPointView>) viewPointTagList) {
			TravelViewPoint viewPoint = vpView.getViewPoint();
			LatLng latLng = viewPoint.getLatLng();
			Point viewPointPos = projection.toScreenLocation(latLng);
			vpView.setPos(viewPointPos);
		}
		lock.unlock();
	}

	public void setMapView(MapView mapView) {
		this.mapView = mapView;
	}

	public void setViewPointList(List viewPointList) {
		lock.lock();
		this.viewPointDataList.clear();
		this.viewPointDataList.addAll(viewPointList);
		// All children are removed first, so reused tags have to be added back. Example: with
		// three old tags and five points, three tags are re-added and two are created.
		this.removeAllViews();
		List oldViewList = new ArrayList();
		oldViewList.addAll(viewPointTagList);
		this.viewPointTagList.clear();
		TagViewPointView viewPointTagView = null;
		for (TravelViewPoint vp : (List<TravelViewPoint>) viewPointList) {
			if (oldViewList.size() < 1) {

				LayoutParams layoutParas = new LayoutParams(
						LayoutParams.WRAP_CONTENT, this.viewHeight);
				layoutParas.gravity = Gravity.LEFT | Gravity.TOP;
				layoutParas.leftMargin = 0;
				// New tags start 1000 pixels above the top edge until onInitViews places them.
				layoutParas.topMargin = -1000;

				viewPointTagView = new TagViewPointView(getContext());
				this.addView(viewPointTagView, layoutParas);

				viewPointTagView.setViewPoint(vp);
			} else {
				viewPointTagView = (TagViewPointView) oldViewList.remove(0);
				// 复用的标签已被移除，需重新加入并更新数据
				this.addView(viewPointTagView);
				viewPointTagView.setViewPoint(vp);
			}
			this.viewPointTagList.add(viewPointTagView);
		}
		lock.unlock();
		// Called after unlocking, and places the tags at once instead of waiting for the next map
		// frame.
		this.onInitViews();
	}
}
