/*
 * Draws a travel map with tags for the user's own position, group members, a parking spot, a
 * rejoin point and chosen view points, all laid as child views over a TravelMap. Data comes in
 * through onRecvPosList, setMyLocation, setParking, setRejoin and setViewPoints and is kept in
 * fields. onMapResize converts each stored lat/lng to screen pixels and moves, adds or removes the
 * matching tag. State is guarded by three locks: this instance, lockObj for the parking, member
 * and rejoin tags, and the viewPoints list for the view-point tags. Touches go to TouchUtil, and
 * taps are hit-tested against the tags and reported to a MapClickListener.
 */
package com.qz.liang.toumaps.widget.map.travel;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.business.AppState;
import com.qz.liang.toumaps.callback.list.MapClickListener;
import com.qz.liang.toumaps.entity.location.RejoinLocation;
import com.qz.liang.toumaps.entity.location.TravelViewPoint;
import com.qz.liang.toumaps.entity.travel.ParkingPosition;
import com.qz.liang.toumaps.entity.travel.PlanLocation;
import com.qz.liang.toumaps.util.GeoUtil;
import com.qz.liang.toumaps.util.ImageOptionsHolder;
import com.qz.liang.toumaps.widget.map.travel.tag.MyLocationView;
import com.qz.liang.toumaps.widget.map.travel.tag.ParkingView;
import com.qz.liang.toumaps.widget.map.travel.tag.RejoinTagView;
import com.qz.liang.toumaps.widget.map.travel.tag.TagFrienInMapView;
import com.qz.liang.toumaps.widget.map.travel.tag.TagFriendOutMapView;
import com.qz.liang.toumaps.widget.map.travel.tag.TagViewPointView;
import com.qz.liang.toumaps.widget.util.TouchUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TravelMapView extends FrameLayout implements OnTravelMapListener, TouchUtil.OnTouchListener {
	private TravelMap map = null;
	private ParkingView parkingView = null;
	private MyLocationView myLocationView = null;
	private RejoinTagView rejoinTagView = null;
	private List<TagViewPointView> viewPoints = new ArrayList<TagViewPointView>();
	/**
	 * Pixel sizes of each tag kind, read once from dimension resources in init and used to size
	 * layout params and to test whether a tag fits on screen.
	 */
	private Point myPosSize = new Point();
	private Point inMapPeopleSize = new Point();
	private Point peopleOutMapSize = new Point();
	private Point parkingSize = new Point();
	private Point rejoinSize = new Point();
	private Object lockObj = new Object();
	/**
	 * Member positions from the last onRecvPosList call; each refresh rebuilds the member tags
	 * from this list.
	 */
	private List<PlanLocation> memPosList = new ArrayList<PlanLocation>();
	private List<TagFrienInMapView> inMapPeoPleViewList = new ArrayList<TagFrienInMapView>();
	/**
	 * The two "old" lists are only filled inside initPeopleTags, as pools of tags from the
	 * previous pass waiting to be reused or removed.
	 */
	private List<TagFrienInMapView> inOldMapPeoPleViewList = new ArrayList<TagFrienInMapView>();
	private List<TagFriendOutMapView> outMapPeopleViewList = new ArrayList<TagFriendOutMapView>();
	private List<TagFriendOutMapView> outOldMapPeopleViewList = new ArrayList<TagFriendOutMapView>();
	private ImageLoader imgLoader = ImageLoader.getInstance();
	private ParkingPosition parkPos = null;
	private RejoinLocation rejoinLocation = null;
	private TouchUtil touchUtil = null;
	private MapClickListener listener = null;
	/**
	 * Stays true until a location fix has actually centred the map.
	 */
	private boolean isFirstLocation = true;

	public TravelMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TravelMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TravelMapView(Context context) {
		super(context);
		init();
	}

	private int getResDimenPix(int id) {
		return getResources().getDimensionPixelSize(id);
	}

	private void init() {
		map = new TravelMap(getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The map is added first, so it sits below every tag added later in the child order.
		addView(map, params);
		map.setListener(this);

		// 我的
		myPosSize.x = getResDimenPix(R.dimen.map_my_tag_con_w);
		myPosSize.y = getResDimenPix(R.dimen.map_my_tag_con_h);
		// map范围内的组员
		inMapPeopleSize.x = getResDimenPix(R.dimen.map_tag_in_map_friend_container_w);
		inMapPeopleSize.y = getResDimenPix(R.dimen.map_tag_in_map_friend_container_h);
		// map范围外的组员
		peopleOutMapSize.x = getResDimenPix(R.dimen.map_tag_out_map_friend_container_w);
		peopleOutMapSize.y = getResDimenPix(R.dimen.map_tag_out_map_friend_container_h);
		// 停车
		parkingSize.x = parkingSize.y = getResDimenPix(R.dimen.map_tag_parking_size);
		// 集合
		rejoinSize.x = getResDimenPix(R.dimen.map_tag_rejoin_container_w);
		rejoinSize.y = getResDimenPix(R.dimen.map_tag_rejoin_img_h);

		touchUtil = new TouchUtil(getContext());
		touchUtil.setOnTouchListener(this);
		// Runs one layout pass with no tags yet, which only clears and resets the empty state.
		reflashViews();
	}

	/**
	 * Rebuilds the member tags from memPosList while reusing existing views. Each member is placed
	 * either as an in-map tag at its point or as an out-of-map tag at the edge. Example: three
	 * in-map tags existed and now two members are on screen, so two views are taken from the pool
	 * and moved, and the third is removed at the end.
	 */
	private void initPeopleTags() {
		// 更新排列
		inOldMapPeoPleViewList.clear();
		inOldMapPeoPleViewList.addAll(inMapPeoPleViewList);
		inMapPeoPleViewList.clear();
		outOldMapPeopleViewList.clear();
		outOldMapPeopleViewList.addAll(outMapPeopleViewList);
		outMapPeopleViewList.clear();
		// 标图显示组员
		Rect bound = map.getBound();
		TagFrienInMapView currentInMapView = null;
		TagFriendOutMapView currentOutMapView = null;

		for (PlanLocation obj : memPosList) {
			LatLng latlng = new LatLng(obj.getLat(), obj.getLng());
			// 得到位置
			Point pos = map.latlngToScreen(latlng);
			// This view is only used here to run the isInMap test; the tag that is shown comes
			// from the pool or is created below.
			if (currentInMapView == null)
				currentInMapView = new TagFrienInMapView(getContext());
			if (currentInMapView.isInMap(pos, bound)) {
				Point containerWH = null;
				// A reused view is only moved with setPos; a new one gets its first position
				// through onCalPos and the margins of its layout params.
				if (inOldMapPeoPleViewList.size() > 0) {
					currentInMapView = inOldMapPeoPleViewList.remove(0);
					currentInMapView.setPos(pos);
				} else {
					currentInMapView = new TagFrienInMapView(getContext());
					containerWH = inMapPeopleSize;

					Point addPos = currentInMapView.onCalPos(pos);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							containerWH.x, containerWH.y, Gravity.LEFT
									| Gravity.TOP);
					params.leftMargin = addPos.x;
					params.topMargin = addPos.y;
					addView(currentInMapView, params);
				}
				currentInMapView.setMember(obj);
				currentInMapView.setHelp(obj.isHelp());
				// The avatar URL is the fixed upload path plus the member's note value.
				imgLoader.displayImage("http://images.example/app/uploadFile/userHeadImg/"
						+ obj.getNote(),
						currentInMapView.getRivImg(),
						ImageOptionsHolder.getDisplayOptions());
				inMapPeoPleViewList.add(currentInMapView);
			} else {
				if (outOldMapPeopleViewList.size() > 0) {
					currentOutMapView = outOldMapPeopleViewList.remove(0);
					currentOutMapView.setMapBound(bound);
					currentOutMapView.setPos(pos);
				} else {
					currentOutMapView = new TagFriendOutMapView(getContext());
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							peopleOutMapSize.x, peopleOutMapSize.y,
							Gravity.LEFT | Gravity.TOP);
					currentOutMapView.setMapBound(bound);
					Point addPos = currentOutMapView.onCalPos(pos);
					params.leftMargin = addPos.x;
					params.topMargin = addPos.y;
					addView(currentOutMapView, params);
				}
				imgLoader.displayImage("http://images.example/app/uploadFile/userHeadImg/"
						+ obj.getNote(), currentOutMapView.getImg(),
						ImageOptionsHolder.getDisplayOptions());
				currentOutMapView.getCurRot();
				// The arrow points along the bearing from my location to the member; with no
				// my-location tag it falls back to 0.
				float directionR = (myLocationView == null) ? 0f : GeoUtil.calculateBearing(0f,
						myLocationView.getLat(), myLocationView.getLng(),
						obj.getLat(), obj.getLng());
				currentOutMapView.setDirection(directionR);
				currentOutMapView.setMember(obj);
				currentOutMapView.setHelp(obj.isHelp());
				outMapPeopleViewList.add(currentOutMapView);
			}
		}
		// Pool views left over were not needed this pass, so they are taken out of the layout.
		for (TagFrienInMapView obj : inOldMapPeoPleViewList) {
			removeView(obj);
		}
		inOldMapPeoPleViewList.clear();
		for (TagFriendOutMapView obj : outOldMapPeopleViewList) {
			removeView(obj);
		}
		outOldMapPeopleViewList.clear();
	}

	// 重置所有tag的间距
	private void reflashViews() {
		onMapResize(map);
	}

	/**
	 * Removes every view-point tag under the viewPoints lock, then refreshes the rest.
	 */
	public void clearnPointViews() {
		synchronized (viewPoints) {
			for (TagViewPointView view : viewPoints) {
				removeView(view);
			}
			viewPoints.clear();
		}
		reflashViews();
	}

	public TravelMap getMap() {
		return map;
	}

	// 得到我的位置
	public LatLng getMyLocation() {
		return (myLocationView == null) ? null : myLocationView.getLocation();
	}

	// 到自己的位置上
	public boolean gotoMyPoint() {
		// Returns false with no location yet; otherwise it returns whatever map.setCenter reports.
		return (myLocationView == null) ? false : map.setCenter(myLocationView
				.getLocation());
	}

	@Override
	public void onClickListener(Point point) {
		if (listener != null) {
			List<PlanLocation> members = new ArrayList<PlanLocation>();
			ParkingPosition parkPos = null;
			RejoinLocation rejoinLaction = null;
			// One Rect is reused for every hit test and overwritten by each getPositionInParent
			// call.
			Rect rcRect = new Rect();
			synchronized (lockObj) {
				for (TagFrienInMapView in : inMapPeoPleViewList) {
					in.getPositionInParent(rcRect);
					if (rcRect.contains(point.x, point.y)) {
						members.add(in.getMember());
					}
				}
				for (TagFriendOutMapView out : outMapPeopleViewList) {
					out.getPositionInParent(rcRect);
					if (rcRect.contains(point.x, point.y)) {
						members.add(out.getMember());
					}
				}
				if (parkingView != null) {
					parkingView.getPositionInParent(rcRect);
					if (rcRect.contains(point.x, point.y)) {
						parkPos = parkingView.getParkingLocation();
					}
				}
				if (rejoinTagView != null) {
					rejoinTagView.getPositionInParent(rcRect);
					if (rcRect.contains(point.x, point.y)) {
						rejoinLaction = rejoinTagView.getLocation();
					}
				}
			}
			if (members.size() > 0 || parkPos != null || rejoinLaction != null) {
				listener.onContactsLoaded(members, parkPos, rejoinLaction);
			}
		}
	}

	public void onDestory() {
		if (rejoinTagView != null)
			rejoinTagView.onDestory();
	}

	/**
	 * Also runs under lockObj, so it cannot interleave with onRecvPosList or with click
	 * hit-testing.
	 */
	@Override
	public synchronized void onMapResize(TravelMap map) {
		Point pos = null;
		if (myLocationView != null) {

			pos = map.latlngToScreen(myLocationView.getLocation());
			// 在view中，用自己的大小
			if (map.isPosInMap(pos, myPosSize.x, myPosSize.y)) {
				myLocationView.setPos(pos);
				myLocationView.setVisibility(View.VISIBLE);
			} else {
				// When my position is off-screen the parking, rejoin and member data are dropped,
				// so the calls below remove all those tags until new data arrives.
				myLocationView.setVisibility(View.GONE);
				parkPos = null;
				rejoinLocation = null;
				memPosList.clear();
			}
		}
		synchronized (lockObj) {
			setParking(parkPos);// 设置停车位置
			initPeopleTags();// 设置组员位置
			setRejoin(rejoinLocation);// 设置集合点
		}
		// 选择点
		synchronized (viewPoints) {
			for (TagViewPointView view : viewPoints) {
				view.setPos(map.latlngToScreen(view.getViewPoint().getLatLng()));
			}
		}
	}

	/**
	 * Copies the list into memPosList instead of keeping the caller's list, then redraws every
	 * tag.
	 */
	public synchronized void onRecvPosList(List<PlanLocation> memPosList,
			ParkingPosition parking, RejoinLocation rejoinLocation) {
		synchronized (lockObj) {
			this.rejoinLocation = rejoinLocation;
			this.memPosList.clear();
			this.memPosList.addAll(memPosList);

			this.parkPos = parking;
		}
		// 重新刷新
		reflashViews();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always returns true so this view keeps getting the rest of each gesture; TouchUtil turns
		// those events into the click callback.
		super.onTouchEvent(event);
		touchUtil.onTouchEvent(event);
		return true;
	}

	public void removeRejoin() {
		if (rejoinTagView != null) {
			this.removeView(rejoinTagView);// 移除刚加入的tag
			rejoinTagView = null;
		}
	}

	public boolean setCenterPoint(LatLng point) {
		return (map.setCenter(point));
	}

	public void setHelpState(boolean isHelp) {
		if (myLocationView != null)
			myLocationView.setHelp(isHelp);
	}

	public void setListener(MapClickListener listener) {
		this.listener = listener;
	}

	// 设置我的位置
	public void setMyLocation(LatLng latlng) {
		if (latlng == null) {
			if (myLocationView != null) {
				this.removeView(myLocationView);
				myLocationView = null;
			}
		} else {
			// The tag is created on the first non-null fix and removed again when null is passed.
			if (myLocationView == null) {
				myLocationView = new MyLocationView(getContext());
				FrameLayout.LayoutParams params = myLocationView
						.createLayoutParams();
				this.addView(myLocationView, params);
			}
			myLocationView.setLocation(latlng.latitude, latlng.longitude);
			myLocationView.setHelp(AppState.helpMode);
			// Keeps trying to centre on each fix until setCenter succeeds; no explicit refresh is
			// run on that branch.
			if (isFirstLocation) {
				isFirstLocation = !gotoMyPoint();
			} else {
				reflashViews();
			}
		}
	}

	/**
	 * Stores the value even when it hides the tag, so later refreshes keep the same state.
	 */
	public void setParking(ParkingPosition parking) {

		this.parkPos = parking;
		// A null parking or one that is not parked removes the tag and stops here.
		if (parking == null || !parking.isParking()) {
			if (parkingView != null) {
				removeView(parkingView);
				parkingView = null;
			}
			return;
		}
		Point pos = map.latlngToScreen(parking.toLatLng());
		// calPos adjusts the screen point for the tag's width and height before it is applied.
		pos = map.calPos(pos, parkingSize.x, parkingSize.y);
		if (parkingView == null) {
			parkingView = new ParkingView(getContext());
			Point containerWH = parkingSize;
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					containerWH.x, containerWH.y, Gravity.LEFT | Gravity.TOP);
			Point addPos = parkingView.onCalPos(pos);
			params.leftMargin = addPos.x;
			params.topMargin = addPos.y;
			addView(parkingView, params);
		} else {
			parkingView.setPos(pos);
		}
		parkingView.setParkingLocation(parking);
	}

	/**
	 * Places a new rejoin point from a screen position and a time of day. The position is turned
	 * into lat/lng and back, so the drawn point comes from the stored location rather than the raw
	 * touch.
	 */
	public void setRejoin(int startX, int startY, long timeOfDay) {
		LatLng inMap = map.screenToLatlng(startX, startY);
		Point pos = map.latlngToScreen(inMap);
		pos = map.calPos(pos, rejoinSize.x, rejoinSize.y);
		if (rejoinTagView == null) {
			rejoinTagView = new RejoinTagView(getContext());
			Point containerWH = rejoinSize;
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					containerWH.x, containerWH.y, Gravity.LEFT | Gravity.TOP);
			rejoinTagView.setMapBound(map.getBound());
			Point addPos = rejoinTagView.onCalPos(pos);
			params.leftMargin = addPos.x;
			params.topMargin = addPos.y;
			addView(rejoinTagView, params);
		} else {
			rejoinTagView.setPos(pos);
		}
		// 集合时间：当天零点加上时刻
		Calendar c = Calendar.getInstance();
		// Clearing the time fields gives local midnight of today as the base for the rejoin time.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// timeOfDay is in milliseconds after local midnight today.
		long rejoinTime = c.getTimeInMillis() + timeOfDay;
		// From here c is the current time, used for the remaining time.
		c.setTime(new Date());
		// 剩余时间
		long remainTime = timeOfDay - c.get(Calendar.HOUR_OF_DAY) * 60 * 60
				* 1000;
		// Only hours and minutes are taken off, so seconds are ignored. Example: timeOfDay is
		// 15:30 (55,800,000 ms) and it is now 14:10, so 55,800,000 - 50,400,000 - 600,000 =
		// 4,800,000 ms, which is 80 minutes; a time already passed gives a negative value.
		remainTime = remainTime - c.get(Calendar.MINUTE) * 60 * 1000;

		this.rejoinLocation = new RejoinLocation(true, inMap.latitude,
				inMap.longitude, rejoinTime, remainTime);
		rejoinTagView.setLocation(this.rejoinLocation);
	}

	// 设置集合点的位置和间距
	public void setRejoin(RejoinLocation rejoin) {
		this.rejoinLocation = rejoin;
		if (rejoin == null || !rejoin.isSet()) {
			if (rejoinTagView != null) {
				removeView(rejoinTagView);
				rejoinTagView = null;
			}
			return;
		}
		Point pos = map.latlngToScreen(new LatLng(rejoin.getLat(), rejoin
				.getLng()));
		if (rejoinTagView == null) {
			rejoinTagView = new RejoinTagView(getContext());
			rejoinTagView.setMapBound(map.getBound());
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					rejoinSize.x, rejoinSize.y, Gravity.LEFT | Gravity.TOP);
			Point addPos = rejoinTagView.onCalPos(pos);
			params.leftMargin = addPos.x;
			params.topMargin = addPos.y;
			addView(rejoinTagView, params);
		} else {
			rejoinTagView.setMapBound(map.getBound());
			rejoinTagView.setPos(pos);
		}
		rejoinTagView.setLocation(rejoin);
	}

	/**
	 * Replaces every view-point tag: old ones are removed, and one new wrap-width tag is added for
	 * each point. Their screen positions are set by the refresh that follows, not here.
	 */
	public void setViewPoints(List<TravelViewPoint> points) {
		synchronized (viewPoints) {
			for (TagViewPointView view : viewPoints) {
				removeView(view);
			}
			viewPoints.clear();
			for (TravelViewPoint point : points) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						getResDimenPix(R.dimen.map_tag_view_point_container_h));
				TagViewPointView view = new TagViewPointView(getContext());
				addView(view, params);
				viewPoints.add(view);
				view.setViewPoint(point);
			}
		}
		reflashViews();
	}
}
