/*
 * Draws a tag for each travel companion over the map. A member whose projected screen point falls
 * inside this view gets an in-map tag at that point; any other member gets an edge tag turned
 * toward its bearing. setPosList stores the member list and drops every tag. initViews then
 * projects each member through the map view's Projection and rebuilds the two current tag lists,
 * reusing tags kept from the previous pass before creating new ones and removing any left over.
 * getClickMemList hit-tests the current tags against a touch point, and all three methods take the
 * same lock.
 */
package com.qz.liang.toumaps.widget.map.bdtravel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.entity.travel.PlanLocation;
import com.qz.liang.toumaps.util.GeoUtil;
import com.qz.liang.toumaps.util.ImageOptionsHolder;
import com.qz.liang.toumaps.widget.map.travel.tag.TagFrienInMapView;
import com.qz.liang.toumaps.widget.map.travel.tag.TagFriendOutMapView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MapPeopleOverlayView extends FrameLayout{

	private MapView mapView = null;
	/**
	 * Member positions as PlanLocation items, copied in by setPosList and walked in order by
	 * initViews.
	 */
	private List memPosList = new ArrayList();
	/**
	 * In-map tags shown after the last initViews, one per member whose point was inside the view.
	 */
	private List inMapPeoPleViewList = new ArrayList();
	/**
	 * Scratch list used only inside initViews: it holds the previous pass's in-map tags so they
	 * can be reused, and it is emptied before the method returns.
	 */
	private List inOldMapPeoPleViewList = new ArrayList();
	/**
	 * Edge tags for members projected outside the view, paired with outOldMapPeopleViewList the
	 * same way as the in-map lists.
	 */
	private List outMapPeopleViewList = new ArrayList();
	private List outOldMapPeopleViewList = new ArrayList();

	/**
	 * Guards memPosList and the tag lists across getClickMemList, initViews and setPosList.
	 */
	private Lock lock = new ReentrantLock();
	/**
	 * Pixel sizes of the two tag kinds, read from dimension resources in the constructor and used
	 * only as layout sizes for newly created tags.
	 */
	private Point inMapPeopleSize = new Point();
	private Point peopleOutMapSize = new Point();
	private ImageLoader imgLoader = ImageLoader.getInstance();
	
	/**
	 * Own position, used as the origin of each edge tag's bearing; while null, every edge tag gets
	 * direction 0.
	 */
	private LatLng myLocation = null;
	
	public MapPeopleOverlayView(Context context) {
		super(context);
		Resources res = context.getResources();
		
		inMapPeopleSize.x = res.getDimensionPixelSize(R.dimen.map_tag_in_map_friend_container_w);
		inMapPeopleSize.y = res.getDimensionPixelSize(R.dimen.map_tag_in_map_friend_container_h);
		peopleOutMapSize.x = res.getDimensionPixelSize(R.dimen.map_tag_out_map_friend_container_w);
		peopleOutMapSize.y = res.getDimensionPixelSize(R.dimen.map_tag_out_map_friend_container_h);
	}

	/**
	 * Returns the members whose tag rectangle, from getPositionInParent, contains pos. In-map tags
	 * are checked before edge tags, and the list is empty when nothing is hit.
	 */
	public List getClickMemList(Point pos) {
		List clickMems = new ArrayList();
		lock.lock();
		// One Rect is reused for every tag because getPositionInParent overwrites it each time.
		Rect rt = new Rect();
		for (TagFrienInMapView view : (List<TagFrienInMapView>) inMapPeoPleViewList) {
			view.getPositionInParent(rt);
			if (rt.contains(pos.x, pos.y)) {
				clickMems.add(view.getMember());
			}
		}
		for (TagFriendOutMapView view : (List<TagFriendOutMapView>) outMapPeopleViewList) {
			view.getPositionInParent(rt);
			if (rt.contains(pos.x, pos.y)) {
				clickMems.add(view.getMember());
			}
		}
		lock.unlock();
		return clickMems;
	}

	/**
	 * Rebuilds all tags for the current projection, and returns without change when no map view is
	 * set or the map has no projection yet. Example: with three old in-map tags and two members
	 * now on screen, two old tags move to the new points and the third is removed from the layout.
	 */
	public void initViews() {
		// 初始化联系人位置出界标识
		lock.lock();
		// Each early return unlocks before leaving so that later callers are not blocked.
		if (mapView == null) {
			lock.unlock();
			return;
		}
		Projection proj = mapView.getMap().getProjection();
		if (proj == null) {
			lock.unlock();
			return;
		}
		inOldMapPeoPleViewList.clear();
		inOldMapPeoPleViewList.addAll(inMapPeoPleViewList);
		inMapPeoPleViewList.clear();
		outOldMapPeopleViewList.clear();
		outOldMapPeopleViewList.addAll(outMapPeopleViewList);
		outMapPeopleViewList.clear();
		// The visible area is this overlay's own width and height from its top-left corner, and
		// isInMap tests each projected point against it.
		Rect mapBound = new Rect(0, 0, getWidth(), getHeight());
		TagFrienInMapView inView = null;
		TagFriendOutMapView outView = null;
		for (PlanLocation member : (List<PlanLocation>) memPosList) {
			LatLng ll = new LatLng(member.getLat(), member.getLng());
			Point posPs = proj.toScreenLocation(ll);
			// A tag is created here only so that isInMap can be called; afterwards the variable
			// holds whichever tag was last placed, and that tag's isInMap is used for the next
			// member.
			if (inView == null)
				inView = new TagFrienInMapView(getContext());
			if (inView.isInMap(posPs, mapBound)) { // 已在屏幕内显示
				// A reused tag only gets setPos, and it keeps the layout params from when it was
				// created.
				if (inOldMapPeoPleViewList.size() > 0) {
					inView = (TagFrienInMapView) inOldMapPeoPleViewList.remove(0);
					inView.setPos(posPs); // 原列表中找到项
				} else {
					// A new tag is placed by layout margins taken from onCalPos; top-left gravity
					// makes those margins act as x and y offsets.
					inView = new TagFrienInMapView(getContext()); // 新建一项
					Point viewPos = inView.onCalPos(posPs);
					LayoutParams para = new LayoutParams(inMapPeopleSize.x, inMapPeopleSize.y, Gravity.LEFT
							| Gravity.TOP);
					para.leftMargin = viewPos.x;
					para.topMargin = viewPos.y;
					addView(inView, para);
				}
				inView.setMember(member);
				inView.setHelp(member.isHelp());
				//图片
				imgLoader.displayImage("http://server.example/app/uploadFile/userHeadImg/" + member.getNote(), inView.getRivImg(),ImageOptionsHolder.getDisplayOptions());
				// Tags are added in member order, so this list follows memPosList order for
				// on-screen members.
				inMapPeoPleViewList.add(inView);
			} else {
				// Both branches set the map bound before setPos or onCalPos, so placement sees the
				// overlay's current size.
				if (outOldMapPeopleViewList.size() > 0) {
					outView = (TagFriendOutMapView) outOldMapPeopleViewList.remove(0);
					outView.setMapBound(mapBound);
					outView.setPos(posPs);
				} else {
					outView = new TagFriendOutMapView(getContext());
					LayoutParams para = new LayoutParams(peopleOutMapSize.x, peopleOutMapSize.y, Gravity.LEFT
							| Gravity.TOP);
					outView.setMapBound(mapBound);
					Point viewPos = outView.onCalPos(posPs);
					para.leftMargin = viewPos.x;
					para.topMargin = viewPos.y;
					this.addView(outView, para);
				}
				imgLoader.displayImage("http://server.example/app/uploadFile/userHeadImg/" + member.getNote(), outView.getImg(), ImageOptionsHolder.getDisplayOptions());
				// 计算机行头的旋转角
				outView.getCurRot();
				// Bearing from own position to the member, passed to setDirection.
				float newRot = 0f;
				if (this.myLocation == null) newRot = 0f;
				else newRot = GeoUtil.calculateBearing(0f, this.myLocation.latitude, this.myLocation.longitude, member.getLat(), member.getLng());
				outView.setDirection(newRot);
				outView.setMember(member);
				outView.setHelp(member.isHelp());
				outMapPeopleViewList.add(outView);
			}
		}
		// Old tags not claimed in this pass belong to members who switched tag kind or are no
		// longer listed, so they are detached. Example: a member who scrolled off screen leaves
		// one unused in-map tag here.
		for (TagFrienInMapView view : (List<TagFrienInMapView>) inOldMapPeoPleViewList) {
			removeView(view);
		}
		inOldMapPeoPleViewList.clear();

		for (TagFriendOutMapView view : (List<TagFriendOutMapView>) outOldMapPeopleViewList) {
			removeView(view);
		}
		outOldMapPeopleViewList.clear();
		lock.unlock();
	}
	/**
	 * initViews does nothing until this is set, because the map view supplies the Projection.
	 */
	public void setMapView(MapView mapView) {
		this.mapView = mapView;
	}
	
	public void setMyLocation( LatLng ll ) {
		this.myLocation = ll;
	}

	/**
	 * Copies the given list and removes every child view. With no old tags left to reuse, the next
	 * initViews creates every tag anew.
	 */
	public void setPosList(List memPosList) {
		lock.lock();
		this.memPosList.clear();
		this.memPosList.addAll(memPosList);
		removeAllViews();
		inMapPeoPleViewList.clear();
		outMapPeopleViewList.clear();
		lock.unlock();
	}
}
