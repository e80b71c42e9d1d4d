/*
 * Pin-style marker for a member inside the map, with an avatar, distance text and a help badge.
 * Its anchor is the bottom edge, offset by half the avatar width, so setPos puts the pin's bottom
 * on the map point. isInMap uses the same offset to test whether the placed marker fits wholly in
 * the map.
 */
package com.qz.liang.toumaps.widget.map.tag;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.entity.travel.PlanLocation;
import com.qz.liang.toumaps.widget.img.round.RoundedImageView;

public class PeopleTagView extends MapTagView {

	public PeopleTagView(Context context) {
		super(context);
		View v = View.inflate(context, R.layout.map_people_item, null);
		addView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		relX = getResources().getDimensionPixelSize(
				R.dimen.simple_map_people_item_img_w)/2;
		size.x = getResources().getDimensionPixelSize(
				R.dimen.simple_map_people_item_w);
		size.y = getResources().getDimensionPixelSize(
				R.dimen.simple_map_people_item_h);
	}

	private PlanLocation member = null;
	private Point size = new Point();
	private int relX = 0;

	public AbsoluteLayout.LayoutParams createLayoutParams() {
		return new AbsoluteLayout.LayoutParams(size.x, size.y, 0, 0);
	}

	public RoundedImageView getImgView() {
		return (RoundedImageView) findViewById(R.id.img);
	}

	public PlanLocation getMember() {
		return member;
	}

	public boolean isInMap(Point pos, int mapWidth, int mapHeight) {
		// Copies pos because onCalPos changes the Point it receives.
		Point calRealPos = onCalPos(new Point(pos.x, pos.y));
		Rect r = new Rect(0, 0,
				mapWidth - getResDimenPix(R.dimen.simple_map_people_item_w),
				mapHeight - getResDimenPix(R.dimen.simple_map_people_item_h));
		// With a 400x600 map and an 80x100 item, the top-left must fall within (0,0)-(320,500);
		// Rect.contains leaves out the right and bottom edges.
		if (r.contains(calRealPos.x, calRealPos.y)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Point onCalPos(Point originalPos) {
		originalPos.x -= relX;
		originalPos.y -= size.y;
		return originalPos;
	}

	public void setDistance(String distance) {
		TextView tv = (TextView) findViewById(R.id.tv_distance);
		tv.setText(distance);
	}

	public void setMember(PlanLocation member) {
		this.member = member;
		// Dereferences member, so it must not be null.
		findViewById(R.id.ivHelp).setVisibility(
				member.isHelp() ? View.VISIBLE : View.INVISIBLE);
	}

}
