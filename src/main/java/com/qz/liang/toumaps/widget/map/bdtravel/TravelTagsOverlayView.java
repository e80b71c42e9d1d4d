/*
 * Holds up to three single markers over the map: own position, parking spot and rejoin point. Each
 * marker is created on the first set and removed when cleared. The setters store the location in
 * the marker view and add or remove that view. initViews converts each present marker's stored
 * LatLng to a screen point with the map's Projection and moves the marker there. It runs after map
 * frames and after the setters in the hosting map view. getClickPark and getClickRejoin hit-test
 * the parking and rejoin markers. Every method except setMapView and onSizeChanged takes the same
 * lock.
 */
package com.qz.liang.toumaps.widget.map.bdtravel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.business.AppState;
import com.qz.liang.toumaps.entity.location.RejoinLocation;
import com.qz.liang.toumaps.entity.travel.ParkingPosition;
import com.qz.liang.toumaps.widget.map.travel.tag.MyLocationView;
import com.qz.liang.toumaps.widget.map.travel.tag.ParkingView;
import com.qz.liang.toumaps.widget.map.travel.tag.RejoinTagView;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TravelTagsOverlayView extends FrameLayout{
	private MapView mapView = null;
	private ParkingView parkingView = null;
	private MyLocationView myLocationView = null;
	private RejoinTagView rejoinTagView = null;
	/**
	 * Marker layout sizes in pixels come from dimension resources. The parking marker is square,
	 * and the rejoin marker's height is its image height.
	 */
	private Point myPosSize = new Point();
	private Point parkingSize=new Point();
	private Point rejoinSize=new Point();
	
	private Lock lock = new ReentrantLock();
	/**
	 * This view's own area, updated by onSizeChanged and handed to the rejoin marker through
	 * setMapBound.
	 */
	private Rect bound = new Rect();
	
	public TravelTagsOverlayView(Context context) {
		super(context);
		Resources res = context.getResources();
		myPosSize.x = res.getDimensionPixelSize(R.dimen.map_my_tag_con_w);
		myPosSize.y = res.getDimensionPixelSize(R.dimen.map_my_tag_con_h);
		
		parkingSize.y=res.getDimensionPixelSize(R.dimen.map_tag_parking_size);
		parkingSize.x=parkingSize.y;

		rejoinSize.x=res.getDimensionPixelSize(R.dimen.map_tag_rejoin_container_w);
		rejoinSize.y=res.getDimensionPixelSize(R.dimen.map_tag_rejoin_img_h);

	}
	
	/**
	 * Returns the parking data when pos falls inside the parking marker's rectangle from
	 * getPositionInParent; returns null when there is no marker or the point misses it.
	 */
	public ParkingPosition getClickPark(Point pos) {
		ParkingPosition clickParkg = null;
		Rect rt = new Rect();

		lock.lock();
		if (this.parkingView != null) {
			this.parkingView.getPositionInParent(rt);
			if (rt.contains(pos.x, pos.y)) {
				clickParkg = this.parkingView.getParkingLocation();
			}
		}
		lock.unlock();
		return clickParkg;
	}

	/**
	 * Same test as getClickPark, applied to the rejoin marker and returning its RejoinLocation or
	 * null.
	 */
	public RejoinLocation getClickRejoin(Point pos){
		RejoinLocation clickRejoin = null;
		Rect rt = new Rect();

		lock.lock();
		if (this.rejoinTagView != null) {
			this.rejoinTagView.getPositionInParent(rt);
			if (rt.contains(pos.x, pos.y)) {
				clickRejoin =this.rejoinTagView.getLocation();
			}
		}
		lock.unlock();
		return clickRejoin;
	}


	/**
	 * Markers are only moved here, never created or removed, and nothing happens until a map view
	 * is set and the map has a projection.
	 */
	public void initViews() {
		lock.lock();
		if (mapView == null ) {
			lock.unlock();
			return;
		}
		BaiduMap map= mapView.getMap();
		Projection proj = map.getProjection();
		if ( proj == null ) {
			lock.unlock();
			return;
		}
		
		if (this.myLocationView != null) {
			Point location = proj.toScreenLocation(myLocationView.getLocation());
			myLocationView.setPos(location);
		}

		// The parking data is read back from the marker itself, so the last value passed to
		// setParking decides the point.
		if(this.parkingView!=null){
			ParkingPosition parking=this.parkingView.getParkingLocation();
			Point parkingPrs=proj.toScreenLocation(parking.toLatLng());
			this.parkingView.setPos(parkingPrs);
		}

		if(this.rejoinTagView!=null){
			LatLng latLng=this.rejoinTagView.getLatLng();
			Point rejoinPrs=proj.toScreenLocation(latLng);
			 this.rejoinTagView.setPos(rejoinPrs);
			System.out.println("dev>>集中aaaa ："+rejoinPrs);
		}

		lock.unlock();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps bound equal to this view's area, from 0,0 to w,h.
		this.bound.set(0, 0, w, h);
	}

	/**
	 * Detaches the rejoin marker, calls its onDestory, and drops the reference so that initViews
	 * and getClickRejoin skip it; a second call does nothing.
	 */
	public void removeRejoin() {
		lock.lock();
		if (rejoinTagView != null) {
			this.removeView(rejoinTagView);
			rejoinTagView.onDestory();
			rejoinTagView =null;
		}
		lock.unlock();
	}
	
	public void setHelpState( boolean help ) {
		lock.lock();
		if (this.myLocationView != null) {
			myLocationView.setHelp(help);
		}
		lock.unlock();

	}


	public void setMapView(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * A null ll removes the own-position marker. Otherwise the marker is created once with its own
	 * layout params, then given the coordinate and the current AppState.helpMode. Its screen
	 * position is set only by the next initViews.
	 */
	public void setMyLocation(LatLng ll) {
		lock.lock();
		if (ll == null) {
			if (myLocationView != null) {
				removeView(myLocationView);
				myLocationView= null;
			}
		} else {
			if (myLocationView == null) {
				myLocationView= new MyLocationView(getContext());
				LayoutParams params =  myLocationView.createLayoutParams();
				addView(myLocationView, params);
			}
			myLocationView.setLocation(ll.latitude, ll.longitude);
			myLocationView.setHelp( AppState.helpMode);
		}
		lock.unlock();
	}
	/**
	 * A null position, or one whose isParking is false, removes the marker. Otherwise the marker
	 * is created once and then given the data. A new marker starts with a top margin of -1000 so
	 * it sits off screen until initViews calls setPos.
	 */
	public void setParking(ParkingPosition parkingPosition) {

		lock.lock();
		if ( parkingPosition == null || !parkingPosition.isParking()) {
			if (parkingView != null) {
				removeView(parkingView);
				parkingView= null;
			}
			lock.unlock();
		} else {
			if (parkingView == null) {
				parkingView= new ParkingView(getContext());
				LayoutParams para = new LayoutParams(parkingSize.x, parkingSize.y, Gravity.LEFT
						| Gravity.TOP);
				para.leftMargin=0;
				para.topMargin=-1000;
				addView(parkingView, para);
			}
			parkingView.setParkingLocation(parkingPosition);
			lock.unlock();
		}

	}

	/**
	 * x and y are a screen point turned into a coordinate. timeOfDay is read as milliseconds since
	 * local midnight.
	 */
	public void setRejoin(int x, int y, long timeOfDay){
		lock.lock();
		if (mapView == null) {
			lock.unlock();
			return;
		}
		BaiduMap map = this.mapView.getMap();
		Projection proj = map.getProjection();
		if (proj == null) {
			lock.unlock();
			return;
		}
		// The screen point is converted to a coordinate once. The marker is then placed at that
		// same point, through onCalPos margins when it is first created and through setPos
		// afterwards.
		Point point = new Point(x, y);
		LatLng ll = proj.fromScreenLocation(point);
		if (rejoinTagView == null) {
			rejoinTagView  = new RejoinTagView(getContext());
			LayoutParams para = new LayoutParams(rejoinSize.x, rejoinSize.y, Gravity.LEFT
					| Gravity.TOP);
			rejoinTagView.setMapBound(bound);
			Point posViwe = rejoinTagView.onCalPos( point);
			para.leftMargin = posViwe.x;
			para.topMargin = posViwe.y;
			addView(rejoinTagView, para);
		} else {
			rejoinTagView.setMapBound(bound);
			rejoinTagView.setPos(point);
		}

		//解析timeOfDay
		Calendar cc = Calendar.getInstance();
		// Midnight today in local time; adding timeOfDay gives the absolute rejoin time. For
		// example, 14:30 is 52200000 ms added to today's midnight.
		cc.set(Calendar.HOUR_OF_DAY, 0);
		cc.set(Calendar.MINUTE, 0);
		cc.set(Calendar.SECOND, 0);
		cc.set(Calendar.MILLISECOND, 0);
		long rejoinTime = timeOfDay + cc.getTimeInMillis();
		cc.setTime(new Date());
		// The remaining time is timeOfDay minus the hours and minutes already past today, with
		// seconds ignored. At 13:10 with timeOfDay 52200000, it is 52200000 - 46800000 - 600000 =
		// 4800000 ms, or 80 minutes. A time earlier than now gives a negative value. The int
		// products stay in range, since the largest is 23 * 3600000.
		long remainTime = timeOfDay;
		remainTime -= cc.get(Calendar.HOUR_OF_DAY) * 3600000;// 计算小时
		remainTime -= cc.get(Calendar.MINUTE) * 60000;
		RejoinLocation rejoin = new RejoinLocation(true,ll.latitude,ll.longitude,rejoinTime,remainTime);
		rejoinTagView.setLocation(rejoin);

		lock.unlock();
	}

	/**
	 * Shows the given rejoin point, or removes the marker for null or when isSet is false. Without
	 * a projection it still proceeds, using (-500, -500) as the point, and the next initViews
	 * moves the marker to its projected position.
	 */
	public void setRejoin(RejoinLocation rejoinLocation ) {
		lock.lock();
		if (mapView == null) {
			lock.unlock();
			return;
		}
		BaiduMap map = this.mapView.getMap();
		Projection proj = map.getProjection();
		if (rejoinLocation == null || !rejoinLocation.isSet()) {
			if (this.rejoinTagView != null) {
				removeView(this.rejoinTagView);
				this.rejoinTagView.onDestory();
				this.rejoinTagView = null;
			}
			lock.unlock();
			return;
		}

		Point pos = null;
		if ( proj == null ) {
			pos = new Point(-500, -500);
		} else {
			LatLng ll = new LatLng(rejoinLocation.getLat(), rejoinLocation.getLng());
			pos = proj.toScreenLocation(ll);
		}

		if (this.rejoinTagView  == null) {
			this.rejoinTagView  = new RejoinTagView(getContext());
			this.rejoinTagView.setMapBound(bound);
			LayoutParams para = new LayoutParams(rejoinSize.x, rejoinSize.y, Gravity.LEFT
					| Gravity.TOP);
			pos = rejoinTagView.onCalPos( pos);
			para.leftMargin = pos.x;
			para.topMargin = pos.y;
			addView(this.rejoinTagView, para);
		} else {
			this.rejoinTagView.setMapBound(bound);
			this.rejoinTagView.setPos(pos);
		}
		System.out.println("dev>>集中："+pos);
		this.rejoinTagView.setLocation(rejoinLocation);
		lock.unlock();
	}
}
