/*
 * Shows a drop-down popup of category entries that filter the map's points. A click maps the entry
 * to a type number, keeps only the points of that type from the list given to setViewPoints, and
 * hands the result to the TravelMapView given to setMapView. Both setters must run before a click
 * has any effect. The full list is never changed, so each pick filters from all points again.
 */
package com.qz.liang.toumaps.widget.map.travel.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.entity.location.TravelViewPoint;
import com.qz.liang.toumaps.widget.map.bdtravel.TravelMapView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class MenuViews extends PopupWindow implements OnClickListener {
	
	private Activity ctx = null;
	private TravelMapView mapView = null;
	/**
	 * A raw list that showViews expects to hold only TravelViewPoint items, since it casts each
	 * one.
	 */
	private List viewPoints = null;
	
	public MenuViews(Activity ctx){
		super(ctx);
		this.ctx = ctx;
		View contentView = View.inflate(ctx, R.layout.memu_views, null);
		setContentView(contentView); 
		setOutsideTouchable(true);
		setTouchable(true);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		contentView.findViewById(R.id.item_views).setOnClickListener(this);
		contentView.findViewById(R.id.item_wc).setOnClickListener(this);
		contentView.findViewById(R.id.item_restaurant).setOnClickListener(this);
		contentView.findViewById(R.id.item_shopping).setOnClickListener(this);
		contentView.findViewById(R.id.item_service).setOnClickListener(this);
	}
	
	private int getResPisDimen(int resId){
		return ctx.getResources().getDimensionPixelSize(resId);
	}

	private void showViews(int viewType){
		// If either dependency is missing, the click only dismisses the popup and the map is left
		// as it was.
		if(viewPoints == null || mapView == null)
			return;
		List filtered = new ArrayList();
		TravelViewPoint p = null;
		for (Object object : viewPoints) {
			p = (TravelViewPoint)object;
			if(p.getType() == viewType)
				filtered.add(p);
		}
		// The map gets a new list even when nothing matches, so a category with no points leaves
		// the map with an empty list.
		mapView.setViewPointList(filtered);
	}
	
	@Override
	public void onClick(View v) {
		// view point types: 0 views, 1 wc, 2 service, 3 restaurant, 4 shopping
		int tp = -1;
		switch(v.getId()){
		case R.id.item_views:{
			tp = 0;
		}break;	
		case R.id.item_wc:{
			tp = 1;
		}break;	
		case R.id.item_restaurant:{
			tp = 3;
		}break;	
		case R.id.item_shopping:{
			tp = 4;
		}break;	
		case R.id.item_service:{
			tp = 2;
		}break;	
		}
		// An unmatched id leaves tp at -1, and it is then filtered the same way as any other type.
		showViews(tp);
		this.dismiss();
	}

	public void setMapView(TravelMapView mapView) {
		this.mapView = mapView;
	}

	public void setViewPoints(List viewPoints) {
		this.viewPoints = viewPoints;
	}

	public void show(){
		View img = ctx.findViewById(R.id.satelliteMenu);
		this.showAsDropDown(img, 0, -getResPisDimen(R.dimen.menu_views_off_y));
	}
}
