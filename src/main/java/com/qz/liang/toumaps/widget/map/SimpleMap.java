/*
 * Draws a ring-and-crosshair map around the user's position and places tag views for members, a
 * parking spot and a rejoin point at pixels projected from their latitude and longitude. Setters,
 * resizes, zoom and pinch only change stored state and post a message to layoutHandler. Each
 * message runs one layout pass under lockObj, placing the parking, rejoin, centre and member tags
 * and then hiding crowded distance labels. posRadius, the metres between rings, sets the scale for
 * both drawing and projection. Taps are hit-tested against the placed tags and reported to a
 * MapClickListener.
 */
package com.qz.liang.toumaps.widget.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.business.AppState;
import com.qz.liang.toumaps.callback.list.MapClickListener;
import com.qz.liang.toumaps.entity.location.RejoinLocation;
import com.qz.liang.toumaps.entity.travel.ParkingPosition;
import com.qz.liang.toumaps.entity.travel.PlanLocation;
import com.qz.liang.toumaps.util.GeoUtil;
import com.qz.liang.toumaps.util.ImageOptionsHolder;
import com.qz.liang.toumaps.widget.map.tag.ParkingTagView;
import com.qz.liang.toumaps.widget.map.tag.PeopleOutMapView;
import com.qz.liang.toumaps.widget.map.tag.PeopleTagView;
import com.qz.liang.toumaps.widget.map.tag.SimpleMyTagView;
import com.qz.liang.toumaps.widget.map.tag.SimpleRejoinTagView;
import com.qz.liang.toumaps.widget.util.TouchUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SimpleMap extends AbsoluteLayout implements TouchUtil.OnTouchListener {

	private int width = 0;
	private int height = 0;
	private SimpleMyTagView myTagView = null;
	/**
	 * Pixel centre of the view, recomputed by onDraw and by each projection; initCenterTag uses
	 * whatever the last of these left.
	 */
	private Point centerPoint = null;
	private int lineWidth = 2;
	private Paint paint = null;
	private LatLng centerPos = null;
	/**
	 * Metres between neighbouring rings; smaller values zoom in. zoom and pinch keep it within
	 * MIN_RADIUS..MAX_RADIUS.
	 */
	private int posRadius = 50;

	private final int MAX_RADIUS = 200;
	private final int MIN_RADIUS = 50;
	/**
	 * Finger positions from the previous pinch event, so each move scales relative to the last
	 * event rather than the gesture start.
	 */
	private PointF onePoint = new PointF();
	private PointF twoPoint = new PointF();
	private boolean isPreScale = false;

	private ParkingTagView parkingTagView = null;
	private SimpleRejoinTagView simpleRejoinTageView = null;

	/**
	 * Member tags inside the map after the last pass; the Old lists are reuse pools of the
	 * previous pass's views and are empty between passes.
	 */
	private List inMapPeoPleViewList = new ArrayList();
	private List inOldMapPeoPleViewList = new ArrayList();

	private List outMapPeopleViewList = new ArrayList();
	private List outOldMapPeopleViewList = new ArrayList();

	private Handler layoutHandler = null;

	/**
	 * Size shared by the parking and rejoin tags: width from the people item dimension, height
	 * from the parking dimension.
	 */
	private Point parkingSize = new Point();

	/**
	 * Guards memPosList, parkPos, rejoinLocation and the tag lists across onRecvPosList, the
	 * layout pass and tap handling.
	 */
	Object lockObj = new Object();

	private List memPosList = new ArrayList();
	ParkingPosition parkPos = null;
	RejoinLocation rejoinLocation = null;
	private ImageLoader imgLoader = ImageLoader.getInstance();

	private TouchUtil touchUtil = null;
	private MapClickListener listener = null;

	public SimpleMap(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SimpleMap(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SimpleMap(Context context) {
		super(context);
		init();
	}

	/**
	 * Clears an in-map member tag's distance text when its bounds sit at 0,0 or overlap the
	 * parking tag, the rejoin tag, a later in-map tag or any edge tag. Only pairs with j > i are
	 * checked, so of two overlapping member tags only the earlier one loses its text. Must run
	 * after every tag is placed.
	 */
	final void checkShowDistance() {
		Rect rect1 = new Rect();
		Rect rect2 = new Rect();
		for (int i = 0; i < inMapPeoPleViewList.size(); i++) {
			boolean isValid = true;
			PeopleTagView el1 = (PeopleTagView) inMapPeoPleViewList.get(i);
			el1.getPositionInParent(rect1);
			if (((rect1.left == 0) && (rect1.top == 0))
					|| ((rect1.right == 0) && (rect1.bottom == 0)))
				isValid = false;

			if (isValid && (this.parkingTagView != null)) {
				this.parkingTagView.getPositionInParent(rect2);
				// intersect overwrites rect2 with the overlap; this is harmless because rect2 is
				// refilled before each test.
				if (rect2.intersect(rect1)) {
					isValid = false;
				}
			}
			if (isValid && (this.simpleRejoinTageView != null)) {
				this.simpleRejoinTageView.getPositionInParent(rect2);
				if (rect2.intersect(rect1)) {
					isValid = false;
				}
			}

			if (isValid) {
				for (int j = i + 1; j < this.inMapPeoPleViewList.size(); j++) {
					PeopleTagView el2 = (PeopleTagView) this.inMapPeoPleViewList
							.get(j);
					el2.getPositionInParent(rect2);
					if (rect2.intersect(rect1)) {
						isValid = false;
						break;
					}
				}
			}
			if (isValid) {
				for (int j = 0; j < this.outMapPeopleViewList.size(); j++) {
					PeopleOutMapView obj = (PeopleOutMapView) this.outMapPeopleViewList
							.get(j);
					obj.getPositionInParent(rect2);
					if (rect2.intersect(rect1)) {
						isValid = false;
						break;
					}

				}

			}

			if (!isValid) {
				el1.setDistance("");
			}
		}
	}

	/**
	 * Truncated pixel distance; e.g. (0,0) to (3,4) gives 5.
	 */
	private int getDistance(float x1, float y1, float x2, float y2) {
		float x = x1 - x2;
		float y = y1 - y2;
		return (int) Math.sqrt(x * x + y * y);
	}

	@SuppressLint("HandlerLeak")
	private void init() {
		setWillNotDraw(false);
		centerPoint = new Point();
		this.paint = new Paint();
		this.paint.setColor(Color.parseColor("#00ADA7"));
		this.paint.setStrokeWidth(this.lineWidth);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setAntiAlias(true);

		// A no-argument Handler binds to the constructing thread's Looper, so passes run there.
		// The stored parking and rejoin values are fed back in so their tags are re-projected
		// after a centre, size or zoom change. checkShowDistance comes last because it compares
		// final tag positions.
		this.layoutHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				synchronized (lockObj) {
					SimpleMap.this.setParkingLication(parkPos);
					SimpleMap.this.setRejoinLocation(rejoinLocation);
					initCenterTag();
					initPeopleTags();
					checkShowDistance();
				}
			}
		};
		Context context = getContext();
		parkingSize.x = context.getResources().getDimensionPixelSize(
				R.dimen.simple_map_people_item_w);
		parkingSize.y = context.getResources().getDimensionPixelSize(
				R.dimen.simple_map_parking_h);

		touchUtil = new TouchUtil(context);
		touchUtil.setOnTouchListener(this);
	}

	/**
	 * Removes the own-position tag and, when a centre is known, adds it back at centerPoint as
	 * adjusted by onCalPos, reusing its LayoutParams; with no centre it stays removed.
	 */
	final synchronized void initCenterTag() {
		if ((myTagView != null) && (myTagView.getParent() != null)) {
			removeView(myTagView);
		}

		if ((centerPos == null) || (centerPoint == null)) {
			return;
		}

		if (myTagView == null) {
			myTagView = new SimpleMyTagView(getContext());
		}
		AbsoluteLayout.LayoutParams params;
		if (myTagView.getLayoutParams() != null) {
			params = (AbsoluteLayout.LayoutParams) myTagView.getLayoutParams();
		} else {
			params = myTagView
					.createLayoutParams();
		}
		Point tmpPos = new Point(centerPoint);
		tmpPos = myTagView.onCalPos(tmpPos);
		params.x = tmpPos.x;
		params.y = tmpPos.y;
		addView(myTagView, params);
		myTagView.setLocation(centerPos);
		// Help state is reset from AppState.helpMode on every pass, replacing any value given to
		// setHelpState.
		myTagView.setHelp(AppState.helpMode);
	}

	/**
	 * Leaves existing tags untouched while the view is under 10 px either way or no centre is
	 * known. Otherwise it moves current tags into the pools, projects each member and places an
	 * in-map tag with distance text or an edge tag pointing along its bearing, reusing pooled
	 * views first.
	 */
	final void initPeopleTags() {
		int mapW = getWidth();
		int mapH = getHeight();

		if ((mapW < 10) || (mapH < 10) || (centerPos == null)) {
			return;
		}

		inOldMapPeoPleViewList.clear();
		inOldMapPeoPleViewList.addAll(inMapPeoPleViewList);
		inMapPeoPleViewList.clear();

		outOldMapPeopleViewList.clear();
		outOldMapPeopleViewList.addAll(outMapPeopleViewList);
		outMapPeopleViewList.clear();

		PeopleTagView tagView = null;
		Iterator posIterator = memPosList.iterator();
		while (posIterator.hasNext()) {
			PlanLocation member = (PlanLocation) posIterator.next();
			Point pos = latLngToScreenPos(new LatLng(member.getLat(), member
					.getLng()));

			// One PeopleTagView is kept just to call isInMap; the in-map branch may replace it,
			// and the replacement serves the next check.
			if (tagView == null) {
				tagView = new PeopleTagView(getContext());
			}
			boolean isInMap = tagView.isInMap(pos, mapW, mapH);

			if (isInMap) {
				// Recycled views only need setPos; new ones get their first position through
				// onCalPos and LayoutParams when added.
				if (inOldMapPeoPleViewList.size() > 0) {
					tagView = (PeopleTagView) inOldMapPeoPleViewList.remove(0);
					tagView.setPos(pos);
				} else {
					tagView = new PeopleTagView(getContext());
					Point tmp = tagView.onCalPos(pos);
					AbsoluteLayout.LayoutParams params = tagView
							.createLayoutParams();
					params.x = tmp.x;
					params.y = tmp.y;
					addView(tagView, params);
				}

				tagView.setMember(member);
				this.imgLoader.displayImage(
						"http://server.example/app/uploadFile/userHeadImg/" + member.getNote(),
						tagView.getImgView(), ImageOptionsHolder
								.getDisplayOptions());
				tagView.setDistance(GeoUtil.formatDistance(new LatLng(member
						.getLat(), member.getLng()), centerPos));
				inMapPeoPleViewList.add(tagView);
			} else {
				float degree = GeoUtil.calculateBearing(0.0f, centerPos.latitude,
						centerPos.longitude, member.getLat(), member.getLng());

				PeopleOutMapView outTagView;
				if (outOldMapPeopleViewList.size() > 0) {
					outTagView = (PeopleOutMapView) outOldMapPeopleViewList.remove(0);
					outTagView.setParentSize(mapW, mapH);
					outTagView.setPos(pos);
				} else {
					outTagView = new PeopleOutMapView(getContext());
					AbsoluteLayout.LayoutParams params = outTagView
							.createLayoutParams();
					outTagView.setParentSize(mapW, mapH);
					Point tmp = outTagView.onCalPos(pos);
					params.x = tmp.x;
					params.y = tmp.y;
					addView(outTagView, params);
				}

				outTagView.setHelp(member.isHelp());
				outTagView.setDirection(degree);
				outTagView.setMember(member);
				this.imgLoader.displayImage(
						"http://server.example/app/uploadFile/userHeadImg/" + member.getNote(),
						outTagView.getImg(), ImageOptionsHolder
								.getDisplayOptions());
				outMapPeopleViewList.add(outTagView);
			}
		}
		// Pooled views not reused this pass are surplus and leave the layout.
		for(Object objItem : inOldMapPeoPleViewList){
			removeView((View) objItem);
		}
		inOldMapPeoPleViewList.clear();

		for(Object objItem : outOldMapPeopleViewList){
			removeView((View) objItem);
		}
		outOldMapPeopleViewList.clear();
	}

	/**
	 * Measures the east-west and north-south ground distances from the centre separately and
	 * divides each by metres per pixel, posRadius over a ring spacing of a fifth of half the
	 * shorter side. Example: a 600x400 view with posRadius 50 has 40 px rings and 1.25 m/px, so a
	 * point 100 m east and 100 m north lands at (380, 120). With no centre it returns (-500,-500);
	 * with an empty view it returns (0,0).
	 */
	private Point latLngToScreenPos(LatLng pos) {
		if (centerPos == null) {
			return new Point(-500, -500);
		}

		Point screenPos = new Point();
		this.width = getWidth();
		this.height = getHeight();

		int mapH = Math.min(this.width, this.height) / 2;
		if (mapH < 1) {
			return screenPos;
		}
		centerPoint.x = (this.width / 2);
		centerPoint.y = (this.height / 2);

		double meterPixelScale = (double) this.posRadius / (mapH / 5);

		LatLng horizontalPeer = new LatLng(centerPos.latitude, pos.longitude);
		int horizontalDistance = (int) (DistanceUtil.getDistance(centerPos,
				horizontalPeer) / meterPixelScale);

		if (pos.longitude < centerPos.longitude) {
			screenPos.x = (centerPoint.x - horizontalDistance);
		} else {
			screenPos.x = (horizontalDistance + centerPoint.x);
		}

		LatLng verticalPeer = new LatLng(pos.latitude, centerPos.longitude);
		int verticalDistance = (int) (DistanceUtil.getDistance(centerPos,
				verticalPeer) / meterPixelScale);

		// Screen y grows downward, so points south of the centre go below it.
		if (pos.latitude < centerPos.latitude) {
			screenPos.y = (verticalDistance + centerPoint.y);
		} else {
			screenPos.y = (centerPoint.y - verticalDistance);
		}
		return screenPos;
	}

	/**
	 * 取得当前地图中心点位置.
	 */
	public LatLng getCenterPos() {
		return this.centerPos;
	}

	/**
	 * Collects every member whose in-map or edge tag contains the tap, so overlapping tags give
	 * several, plus parking or rejoin when their tag is hit. The listener is called only when
	 * something was hit.
	 */
	@Override
	public void onClickListener(Point pos) {
		if (listener == null) {
			return;
		}
		List memberList = new ArrayList();
		Rect compRect = new Rect();
		ParkingPosition parkingPos = null;
		RejoinLocation rejoinLoc = null;
		synchronized (lockObj) {
			for(Object obj : inMapPeoPleViewList){
				PeopleTagView view = (PeopleTagView) obj;
				view.getPositionInParent(compRect);
				if (compRect.contains(pos.x, pos.y)) {
					memberList.add(view.getMember());
				}
			}
			
			for(Object obj : outMapPeopleViewList){
				PeopleOutMapView view = (PeopleOutMapView) obj;
				view.getPositionInParent(compRect);
				if (compRect.contains(pos.x, pos.y)) {
					memberList.add(view.getMember());
				}
			}
			
			if (parkingTagView != null) {
				parkingTagView.getPositionInParent(compRect);
				if (compRect.contains(pos.x, pos.y)) {
					parkingPos = parkingTagView.getLocation();
				}
			}
			
			if (simpleRejoinTageView != null) {
				simpleRejoinTageView.getPositionInParent(compRect);
				if (compRect.contains(pos.x, pos.y)) {
					rejoinLoc = simpleRejoinTageView.getRejoinLocation();
				}
			}
		}

		if ((memberList.size() > 0) || (parkingPos != null)
				|| (rejoinLoc != null)) {
			listener.onContactsLoaded(memberList, parkingPos, rejoinLoc);
		}
	}

	/**
	 * Draws a crosshair spanning a centred square of side 2r and four rings r/5 apart, matching
	 * the projection scale. Example: 600x400 gives r 200, a horizontal line from x 100 to 500, and
	 * rings of radius 160, 120, 80 and 40.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.width = getWidth();
		this.height = getHeight();
		int r = Math.min(this.width, this.height) / 2;
		if (r < 1) {
			return;
		}
		centerPoint.x = (this.width / 2);
		centerPoint.y = (this.height / 2);
		canvas.drawLine((this.width - 2 * r) / 2, centerPoint.y,
				this.width - (this.width - 2 * r) / 2, centerPoint.y,
				this.paint);

		canvas.drawLine(centerPoint.x, (this.height - 2 * r) / 2,
				centerPoint.x, this.height - (this.height - 2 * r) / 2,
				this.paint);

		for (int i = 4; i > 0; i--)
			canvas.drawCircle(centerPoint.x, centerPoint.y, r / 5 * i,
					this.paint);
	}

	/**
	 * Copies the entries of list, which must not be null, so later changes to the caller's list do
	 * not reach the map. A layout pass follows.
	 */
	public synchronized void onRecvPosList(List list, ParkingPosition parking,
			RejoinLocation rejoinLocation) {
		synchronized (lockObj) {
			this.memPosList.clear();
			this.memPosList.addAll(list);
			this.parkPos = parking;
			this.rejoinLocation = rejoinLocation;
		}
		layoutHandler.sendEmptyMessage(0);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Projection depends on view size, so a resize re-places every tag.
		layoutHandler.sendEmptyMessage(0);
	}

	/**
	 * One finger goes to touchUtil and ends any pinch. The first two-finger event only records
	 * positions. Later moves divide posRadius by the ratio of new to previous finger spread: 100
	 * to 200 px gives scale 2, so a posRadius of 100 becomes 50.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getPointerCount() == 1) {
			isPreScale = false;
			touchUtil.onTouchEvent(event);
			return true;
		}

		if (!isPreScale) {
			isPreScale = true;
			onePoint.set(event.getX(), event.getY());
			twoPoint.set(event.getX(1), event.getY(1));
			layoutHandler.sendEmptyMessage(0);
			return true;
		}

		if ((event.getAction() & 0xFF) == MotionEvent.ACTION_MOVE) {
			int preDistance = getDistance(onePoint.x, onePoint.y, twoPoint.x,
					twoPoint.y);
			// A zero previous spread counts as 1 to avoid dividing by zero.
			if (preDistance == 0) {
				preDistance = 1;
			}
			double distance = getDistance(event.getX(), event.getY(),
					event.getX(1), event.getY(1));
			double scale = distance / preDistance;
			// Fingers on the same pixel give scale 0, which is treated as 1 so the radius stays
			// unchanged.
			scale = scale == 0 ? 1 : scale;
			this.posRadius = (int) (this.posRadius / scale);
			if (this.posRadius < MIN_RADIUS) {
				this.posRadius = MIN_RADIUS;
			} else if (this.posRadius > MAX_RADIUS) {
				this.posRadius = MAX_RADIUS;
			}
		}
		onePoint.set(event.getX(), event.getY());
		twoPoint.set(event.getX(1), event.getY(1));
		layoutHandler.sendEmptyMessage(0);
		return true;
	}

	/**
	 * 设置当前地图中心点位置.
	 */
	public void setCenterPos(LatLng pos) {
		// Every tag is measured from this point, so a change re-runs the whole pass.
		this.centerPos = pos;
		layoutHandler.sendEmptyMessage(0);
	}

	/**
	 * 设置当前用户求助状态.
	 */
	public void setHelpState(boolean isHelp) {
		if (this.myTagView != null) {
			this.myTagView.setHelp(isHelp);
		}
	}

	public void setListener(MapClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Stores pos even when the tag is hidden, so the next layout pass applies it again. The tag is
	 * removed while pos is null or not parking, or while there is no centre.
	 */
	public void setParkingLication(ParkingPosition pos) {
		this.parkPos = pos;
		Point parkingPos;
		if ((pos == null) || (!pos.isParking()) || (this.centerPos == null)) {
			if (parkingTagView != null) {
				removeView(parkingTagView);
				parkingTagView = null;
			}

			return;
		}

		if (parkingTagView == null) {
			parkingTagView = new ParkingTagView(getContext());
			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
					parkingSize.x, parkingSize.y, 0, 0);
			addView(parkingTagView, params);
		}

		parkingTagView.setLocation(pos);
		parkingPos = latLngToScreenPos(new LatLng(pos.getLat(), pos.getLng()));

		parkingTagView.setMapBound(getWidth(), getHeight());
		parkingTagView.setPos(parkingPos);

		parkingTagView.setDistance(GeoUtil.formatDistance(centerPos,
				new LatLng(pos.getLat(), pos.getLng())));
	}

	/**
	 * Works like setParkingLication: the value is stored first so later passes reapply it, and the
	 * tag is removed while the location is null or not set, or no centre is known.
	 */
	public void setRejoinLocation(RejoinLocation rejoinLocation) {
		this.rejoinLocation = rejoinLocation;
		Point pos;
		if ((rejoinLocation == null) || (!rejoinLocation.isSet())
				|| (this.centerPos == null)) {
			if (simpleRejoinTageView != null) {
				removeView(simpleRejoinTageView);
				simpleRejoinTageView = null;
			}

			return;
		}

		if (simpleRejoinTageView == null) {
			simpleRejoinTageView = new SimpleRejoinTagView(getContext());
			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
					parkingSize.x, parkingSize.y, 0, 0);
			addView(simpleRejoinTageView, params);
		}

		simpleRejoinTageView.setRejoinLocation(rejoinLocation);
		pos = latLngToScreenPos(new LatLng(rejoinLocation.getLat(),
				rejoinLocation.getLng()));

		simpleRejoinTageView.setMapBound(getWidth(), getHeight());
		simpleRejoinTageView.setPos(pos);
		simpleRejoinTageView.setDistance(GeoUtil.formatDistance(centerPos,
				new LatLng(rejoinLocation.getLat(), rejoinLocation.getLng())));
	}

	/**
	 * Steps posRadius by 37, zooming out when zoomOut is true, then clamps it to 50..200; e.g.
	 * zooming out from 50 gives 87, and from 190 gives 200 instead of 227.
	 */
	public void zoom(boolean zoomOut) {
		this.posRadius = ((int) (this.posRadius + (zoomOut ? 37 : -37)));
		this.posRadius = (this.posRadius >= MIN_RADIUS ? this.posRadius
				: MIN_RADIUS);
		this.posRadius = (this.posRadius <= MAX_RADIUS ? this.posRadius
				: MAX_RADIUS);
		layoutHandler.sendEmptyMessage(0);
	}

}
