/*
 * Shows a sightseeing or facility point from a travel plan as an icon with its title and address.
 * setViewPoint stores the point, chooses the icon by type code and fills the text. onCalPos
 * centres the square icon on the target point. A click on the icon prints the stored title to
 * standard output, so setViewPoint must be called before the icon can be clicked.
 */
package com.qz.liang.toumaps.widget.map.travel.tag;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.entity.location.TravelViewPoint;

/***
 * 方案中显示在地图上的各种观光点
 *
 *
 */
public class TagViewPointView extends TagView implements View.OnClickListener {
	private TravelViewPoint viewPoint = null;
	private ImageView ivImg = null;
	private TextView tvDesc = null;
	private int relPos = 0;

	public TagViewPointView(Context context) {
		super(context);
		View v = View.inflate(context, R.layout.tag_view_point_view, null);
		this.addView(v, new LinearLayout.LayoutParams(-1, -1));
		ivImg = (ImageView) v.findViewById(R.id.img);
		tvDesc = (TextView) v.findViewById(R.id.tvDesc);
		// Half the icon size, applied to both axes. Example: a 48 px icon gives -24.
		relPos = -(getResDimenPix(R.dimen.map_tag_view_point_img_size) / 2);
		ivImg.setOnClickListener(this);
	}

	public TravelViewPoint getViewPoint() {
		return viewPoint;
	}

	@Override
	public Point onCalPos(Point pos) {
		pos.x += relPos;
		pos.y += relPos;
		return pos;
	}

	@Override
	public void onClick(View v) {
		System.out.println("jin点击了：" + viewPoint.getTitle());
	}

	/**
	 * 设置地点
	 */
	public void setViewPoint(TravelViewPoint viewPoint) {
		this.viewPoint = viewPoint;
		// 显示观光点的图标
		switch (viewPoint.getType()) {
		case 1:
			ivImg.setImageResource(R.drawable.ic_menu_wc);
			break;
		case 2:
			ivImg.setImageResource(R.drawable.ic_menu_service);
			break;
		case 3:
			ivImg.setImageResource(R.drawable.ic_menu_restaurant);
			break;
		case 4:
			ivImg.setImageResource(R.drawable.ic_menu_shopping);
			break;
		default:
			ivImg.setImageResource(R.drawable.ic_menu_important_view);
			break;
		}
		// String.valueOf and StringBuilder.append print a null title or address as "null" and do
		// not throw.
		tvDesc.setText(new StringBuilder(String.valueOf(viewPoint.getTitle())).append("\n")
				.append(viewPoint.getAddress()).toString());
	}

}
