/*
 * Marker for the user's own position. The centre image turns to the heading worked out from
 * successive locations, and a help view can blink. setPos offsets the point so the image centre,
 * half an image above the container bottom, sits on it.
 */
package com.qz.liang.toumaps.widget.map.tag;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mapapi.model.LatLng;
import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.util.GeoUtil;

public class SimpleMyTagView extends MapTagView {

	public SimpleMyTagView(Context context) {
		super(context);

		View v = View.inflate(context, R.layout.map_mylocation, null);
		addView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		ivCenter = (ImageView) findViewById(R.id.img);

		vHelp = findViewById(R.id.help);

		viewSize.x = this.getResDimenPix(R.dimen.simple_map_my_tag_con_w);
		viewSize.y = this.getResDimenPix(R.dimen.simple_map_my_tag_con_h);

		relPos.x = -(viewSize.x / 2);
		relPos.y = -(viewSize.y - this
				.getResDimenPix(R.dimen.simple_map_my_tag_img_size) / 2);

		// Fades between full and 10% opacity over one second, reversing without end while help is
		// on.
		alphaAnim = new AlphaAnimation(1.0f, 0.1f);
		alphaAnim.setDuration(1000);
		alphaAnim.setRepeatCount(Animation.INFINITE);
		alphaAnim.setRepeatMode(Animation.REVERSE);
	}

	private LatLng prePos = null;
	private Point relPos = new Point();
	private Point viewSize = new Point();
	private ImageView ivCenter = null;
	private View vHelp = null;
	private float preRot = 0;
	private AlphaAnimation alphaAnim = null;

	public AbsoluteLayout.LayoutParams createLayoutParams() {
		return new AbsoluteLayout.LayoutParams(viewSize.x, viewSize.y, 0, 0);
	}

	@Override
	public Point onCalPos(Point originalPos) {
		originalPos.x += relPos.x;
		originalPos.y += relPos.y;
		return originalPos;
	}

	public void setHelp(boolean help) {
		if (help) {
			// Attaches and starts the shared animation. Turning help off detaches, cancels and
			// resets it, so it can be started again from the beginning.
			vHelp.setAnimation(alphaAnim);
			alphaAnim.startNow();
		} else {
			vHelp.setAnimation(null);
			alphaAnim.cancel();
			alphaAnim.reset();
		}
		vHelp.setVisibility(help ? View.VISIBLE : View.INVISIBLE);
	}

	public void setLocation(LatLng location) {
		// The first location only records prePos, since a heading needs two points; until then
		// preRot keeps its starting value of 0.
		if (prePos != null) {
			preRot = GeoUtil.calculateBearing(preRot, prePos.latitude,
					prePos.longitude, location.latitude, location.longitude);
		}
		prePos = location;
		// Rotates from 0 to the absolute bearing each time, about the image centre, and fillAfter
		// keeps it there after the 10 ms run.
		RotateAnimation rotate = new RotateAnimation(0, preRot,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(10);
		rotate.setFillAfter(true);
		ivCenter.startAnimation(rotate);
	}
}
