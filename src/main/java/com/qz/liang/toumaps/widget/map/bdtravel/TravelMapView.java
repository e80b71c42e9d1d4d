/*
 * Stacks a Baidu MapView under three full-size overlays: point-of-interest tags, companion tags,
 * and the own-position, parking and rejoin markers, added in that order so later ones draw on top.
 * After each map frame, the draw callback posts a message to a Handler bound to the constructing
 * thread, and that handler has every overlay reproject its tags, so the tags follow panning and
 * zooming. onInterceptTouchEvent passes touches to TouchUtil, and when it reports a click, the
 * overlays are hit-tested and the results go to the MapClickListener. The remaining setters
 * forward data to the matching overlay; for companions, parking and rejoin they also rebuild that
 * overlay at once.
 */
package com.qz.liang.toumaps.widget.map.bdtravel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapDrawFrameCallback;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.qz.liang.toumaps.callback.list.MapClickListener;
import com.qz.liang.toumaps.entity.location.RejoinLocation;
import com.qz.liang.toumaps.entity.travel.ParkingPosition;
import com.qz.liang.toumaps.widget.util.TouchUtil;
import com.qz.liang.toumaps.widget.util.TouchUtil.OnTouchListener;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * The lint suppression covers the anonymous Handler subclass created in init, which keeps a
 * reference to this view.
 */
@SuppressLint("HandlerLeak")
public class TravelMapView extends RelativeLayout implements OnTouchListener{
	/**
	 * The map itself; every overlay is given it so it can read the Projection.
	 */
	private MapView bdMapView =  null;
	ViewPointOverlayView tagOverlayView = null;
	MapPeopleOverlayView peopleOverlayView=null;
	TravelTagsOverlayView travelTagsOverlayView=null;
	private LatLng myLocation = null;
	
	private MapClickListener onMapClickListener = null;
	
	/**
	 * Carries redraw notices from the map's frame callback to the thread that created this view.
	 */
	Handler layoutHandler = null;

	private TouchUtil touchUtil = null;
	public TravelMapView(Context context) {
		super(context);
		init(context);
	}
	
	public TravelMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * The handler is created before the frame callback is registered because the callback posts to
	 * it.
	 */
	private void init(Context context) {
		this.layoutHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Each drawn frame leads to one message and one full reprojection of all three
				// overlays.
				tagOverlayView.onInitViews();
				peopleOverlayView.initViews();
				travelTagsOverlayView.initViews();
			}
		};
		bdMapView = new MapView(context);
		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		this.addView(bdMapView, para);
		this.bdMapView.setClickable(true);

		BaiduMap map = bdMapView.getMap();
		UiSettings set = map.getUiSettings();
		// Rotation and overlooking gestures are turned off, and the zoom and scale controls are
		// hidden.
		set.setRotateGesturesEnabled(false);
		set.setOverlookingGesturesEnabled(false);
		bdMapView.showZoomControls(false);
		bdMapView.showScaleControl(false);
		OnMapDrawFrameCallback callBack = new OnMapDrawFrameCallback() {
			// 百度地图渲染之后！
			@Override
			public void onMapDrawFrame(GL10 gl, MapStatus drawingMapStatus) {
				// Runs during map rendering with a GL10 context, so overlay work is handed to the
				// handler rather than done here.
				layoutHandler.sendEmptyMessage(0);
			}
		};

		map.setOnMapDrawFrameCallback(callBack);
		// 兴趣点
		tagOverlayView = new ViewPointOverlayView(context);
		RelativeLayout.LayoutParams layParams=new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		this.addView(tagOverlayView, layParams);
		this.tagOverlayView.setMapView(bdMapView);
		//同行人
		peopleOverlayView=new MapPeopleOverlayView(context);
		RelativeLayout.LayoutParams peopleOverlayViewRlyParams=new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		this.addView(peopleOverlayView, peopleOverlayViewRlyParams);
		this.peopleOverlayView.setMapView(bdMapView);
		//暂停地点、集中点布局
		travelTagsOverlayView=new TravelTagsOverlayView(context);
		RelativeLayout.LayoutParams travelTagsOverlayViewparams=new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		this.addView(travelTagsOverlayView,travelTagsOverlayViewparams);
		this.travelTagsOverlayView.setMapView(bdMapView);
		
		touchUtil = new TouchUtil(getContext());
		touchUtil.setOnTouchListener(this);
	}
	 
	/**
	 * The screen holding this view is gone, so the map view frees its resources and stops its
	 * draw-frame callback.
	 */
	@Override
	protected void onDetachedFromWindow() {
		bdMapView.onDestroy();
		super.onDetachedFromWindow();
	}

	public LatLng getMyLocation() {
		return myLocation;
	}
	
	/**
	 * Centres the map on ll at zoom level 18, without animation.
	 */
	public void moveTo( LatLng ll ) {
		BaiduMap map = this.bdMapView.getMap();
		map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(ll, 18));
	}

	/**
	 * TouchUtil calls this for a click at pos. The overlays fill this view, so the same point is
	 * used to hit-test each of them. The listener is called only when at least one companion, the
	 * parking marker or the rejoin marker is hit, and it receives all three results together, with
	 * an empty list or null for the kinds that were not hit.
	 */
	@Override
	public void onClickListener(Point pos) {

		if ( this.onMapClickListener != null ) {
			List clickMems = this.peopleOverlayView.getClickMemList(pos);
			ParkingPosition parkingPosition = this.travelTagsOverlayView.getClickPark(pos);
			RejoinLocation rejoin = this.travelTagsOverlayView.getClickRejoin(pos);
			if ( clickMems.size() > 0 || parkingPosition != null || rejoin != null) {
				this.onMapClickListener.onContactsLoaded(clickMems, parkingPosition,rejoin);
			}
		}
	}

	/**
	 * Every touch goes to TouchUtil, but the default intercept result is returned, so children,
	 * including the map, still receive the gesture.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		touchUtil.onTouchEvent(ev);
		return super.onInterceptTouchEvent(ev);
	}
	
	public void removeRejoin() {
		this.travelTagsOverlayView.removeRejoin();
	}

	/**
	 * Returns LatLng(0, 0) while the map has no projection.
	 */
	public LatLng screenToLatlng(int x, int y) {
		BaiduMap map = this.bdMapView.getMap();
		Projection proj = map.getProjection();
		if (proj == null) return new LatLng(0,0);
		Point pt = new Point(x, y);
		return proj.fromScreenLocation(pt);

	}
	
	public void setHelpState( boolean help ) {
		this.travelTagsOverlayView.setHelpState(help);
	}

	/**
	 * setPosList drops all companion tags, and initViews then builds them for the new list right
	 * away instead of at the next frame.
	 */
	public void setMemPosList(
			List memPosList) {
		this.peopleOverlayView.setPosList(memPosList);
		this.peopleOverlayView.initViews();
	}
	
	/**
	 * Both overlays get the position: companions use it for edge-tag bearings, and the tags
	 * overlay uses it for its own-position marker, which a null value removes.
	 */
	public void setMyLocation(LatLng location) {
		this.peopleOverlayView.setMyLocation(location);
		this.travelTagsOverlayView.setMyLocation(location);
		this.myLocation = location;
	}

	public void setOnMapClickListener(MapClickListener onLoadContactsListener) {
		this.onMapClickListener = onLoadContactsListener;
	}

	/**
	 * The initViews call puts the parking marker at its projected point right away; setParking
	 * first adds a new marker 1000 pixels above the top edge.
	 */
	public void setParking(ParkingPosition parkingPosition) {
		this.travelTagsOverlayView.setParking(parkingPosition);
		this.travelTagsOverlayView.initViews();
	}

	public void setRejoin(int x, int y, long timeOfDay){
		this.travelTagsOverlayView.setRejoin(x, y, timeOfDay);
		this.travelTagsOverlayView.initViews();
	}
	
	public void setRejoin( RejoinLocation location ) {
		this.travelTagsOverlayView.setRejoin(location);
		this.travelTagsOverlayView.initViews();
	}
	
	/**
	 * No extra rebuild is needed here because setViewPointList reprojects by itself.
	 */
	public void setViewPointList(List viewPointList) {
		this.tagOverlayView.setViewPointList(viewPointList);
	}

	/**
	 * Animates a one-step zoom in when up is true, and a one-step zoom out otherwise.
	 */
	public void zoom( boolean up ) {
		BaiduMap map = bdMapView.getMap();
		if (up)
			map.animateMapStatus(MapStatusUpdateFactory.zoomIn());
		else
			map.animateMapStatus(MapStatusUpdateFactory.zoomOut());
	}

}
