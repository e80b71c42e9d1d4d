/*
 * Marker for a group member shown at the map edge, with an avatar, a help badge and a direction
 * arrow. setPos moves the marker so the avatar centre sits on the given point. It then clamps the
 * marker so it stays inside the parent. Call setParentSize first so the clamp rectangle matches
 * the parent's real size.
 */
package com.qz.liang.toumaps.widget.map.tag;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.entity.travel.PlanLocation;
import com.qz.liang.toumaps.widget.img.round.RoundedImageView;

public class PeopleOutMapView extends MapTagView {

	public PeopleOutMapView(Context context) {
		super(context);
		View v = View.inflate(context, R.layout.map_people_outside_item, null);
		addView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		// relX centres the avatar horizontally on the point. relY lifts the container so that the
		// avatar centre, half an avatar above the container's bottom edge, lands on the point. A
		// 40 px avatar in a 70 px container gives relX -20 and relY -(70-20) = -50.
		relX = -(getResDimenPix(R.dimen.simple_map_out_friend_size) / 2);
		relY = -(getResDimenPix(R.dimen.map_tag_out_map_friend_container_h) - getResDimenPix(R.dimen.simple_map_out_friend_size) / 2);

		vHelp = v.findViewById(R.id.ivHelp);
		ivImg = (RoundedImageView) v.findViewById(R.id.img);
		vDir = v.findViewById(R.id.img_direction);
	}

	private View vHelp = null;
	private RoundedImageView ivImg = null;
	private View vDir = null;
	private int relX = 0;
	private int relY = 0;
	private PlanLocation member = null;
	private Point parentSize = new Point();

	public AbsoluteLayout.LayoutParams createLayoutParams() {
		return new AbsoluteLayout.LayoutParams(
				getResDimenPix(R.dimen.map_tag_out_map_friend_container_w),
				getResDimenPix(R.dimen.map_tag_out_map_friend_container_h), 0, 0);
	}

	public RoundedImageView getImg() {
		return ivImg;
	}

	public PlanLocation getMember() {
		return member;
	}

	@Override
	public Point onCalPos(Point originalPos) {
		originalPos.x += relX;
		originalPos.y += relY;
		// Allowed top-left area is the parent minus one container size, so the whole marker stays
		// visible.
		Rect r = new Rect(0, 0, parentSize.x
				- getResDimenPix(R.dimen.map_tag_out_map_friend_container_w),
				parentSize.y
						- getResDimenPix(R.dimen.map_tag_out_map_friend_container_h));
		if (!r.contains(originalPos.x, originalPos.y)) {
			if (originalPos.y < r.top) {
				originalPos.y = r.top;
			}
			if (originalPos.y > r.bottom) {
				originalPos.y = r.bottom;
			}
			if (originalPos.x < r.left) {
				originalPos.x = r.left;
			}
			if (originalPos.x > r.right) {
				originalPos.x = r.right;
			}
		}
		return originalPos;
	}

	public void setDirection(float direction) {
		// Rotates from 0 to the given angle on each call, about the arrow's centre. fillAfter
		// keeps the final angle after the 10 ms animation ends.
		RotateAnimation rotate = new RotateAnimation(0, direction,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setFillAfter(true);
		rotate.setDuration(10);
		vDir.startAnimation(rotate);
	}

	public void setHelp(boolean visible) {
		vHelp.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public void setMember(PlanLocation member) {
		this.member = member;
	}

	public void setParentSize(int width, int height) {
		parentSize.x = width;
		parentSize.y = height;
	}
}
