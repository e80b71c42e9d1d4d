/*
 * Lists trip positions, each a DeletePosRequest, with a name, an optional distance from the
 * current location and an icon chosen by type. getView stores each row's request in its delete
 * button's tag, and onClick hands that request to the OnTravelPosDlgListener. setCurrentLocation
 * and setShowDelete only store their values, so the effect appears when rows are next rebound;
 * setPositions redraws at once.
 */
package com.qz.liang.toumaps.adapter.travel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.entity.location.request.DeletePosRequest;
import com.qz.liang.toumaps.util.GeoUtil;
import com.qz.liang.toumaps.util.ImageOptionsHolder;
import com.qz.liang.toumaps.widget.dialog.map.TravelPositionDlg.OnTravelPosDlgListener;
import com.qz.liang.toumaps.widget.img.round.RoundedImageView;

import java.util.List;

/**
 * 出行位置列表的适配器
 */
public class TravelPositionAdapter extends BaseAdapter implements View.OnClickListener{
	private List positions = null;
	private Context context = null;
	/**
	 * Null hides the distance text on every row.
	 */
	private LatLng currentLocation = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private OnTravelPosDlgListener listener = null;
	private boolean showDelete = false;
	
	public TravelPositionAdapter(Context context) {
		this.context = context;
	}
	
	public void setCurrentLocation(LatLng currentLocation) {
		this.currentLocation = currentLocation;
	}
	
	public void setOnDeleteListener(OnTravelPosDlgListener listener) {
		this.listener = listener;
	}
	
	public void setPositions(List positions) {
		this.positions = positions;
		this.notifyDataSetChanged();
	}
	
	public void setShowDelete(boolean showDelete) {
		this.showDelete = showDelete;
	}

	@Override
	public int getCount() {
		return positions == null ? 0 : positions.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TravelPositionHolder holder;
		
		if (convertView == null) {
			holder = new TravelPositionHolder(this);
			convertView = View.inflate(context, R.layout.adapter_travel_position, null);
			convertView.setTag(holder);
			holder.headImg = (RoundedImageView)convertView.findViewById(R.id.headImg);
			holder.nameText = (TextView)convertView.findViewById(R.id.tv_name);
			holder.distanceText = (TextView)convertView.findViewById(R.id.tv_distance);
			holder.deleteButton = convertView.findViewById(R.id.btn_delete);
			// The click listener is attached once per inflated row; which position a click deletes
			// comes from the tag set on each bind.
			holder.deleteButton.setOnClickListener(this);
		} else {
			holder = (TravelPositionHolder)convertView.getTag();
		}
		
		DeletePosRequest request = (DeletePosRequest)positions.get(position);
		int type = request.getType();
		// Reset on every bind so that a recycled row's button refers to its current request.
		holder.deleteButton.setTag(request);
		
		if (currentLocation == null) {
			holder.distanceText.setVisibility(View.GONE);
		} else {
			holder.distanceText.setVisibility(View.VISIBLE);
			// Distance from the stored location to the position's coordinates, formatted by
			// GeoUtil.
			holder.distanceText.setText("距离:" + GeoUtil.formatDistance(currentLocation, request.getLatLng()));
		}
		holder.nameText.setText(request.getName());
		
		// 1: 队员位置, 2: 停车位置, 3: 集合位置
		if (type == 1) {
			// Type 1 loads the member's head image and always hides delete. A type other than 1, 2
			// or 3 changes neither the image nor the button, so a recycled row keeps its earlier
			// state.
			imageLoader.displayImage("http://server.example/uploadFile/userHeadImg/" + request.getHeadImg(), holder.headImg, ImageOptionsHolder.getDisplayOptions());
			holder.deleteButton.setVisibility(View.GONE);
		} else if (type == 2) {
			holder.deleteButton.setVisibility(View.VISIBLE);
			holder.headImg.setImageResource(R.drawable.ic_rect_parking);
		} else if (type == 3) {
			// Meeting positions offer delete only after setShowDelete(true).
			holder.deleteButton.setVisibility(showDelete ? View.VISIBLE : View.GONE);
			holder.headImg.setImageResource(R.drawable.ic_rejoin_memu_rect);
		}
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Only the delete button's id is handled; the request comes from the tag written in
		// getView, and nothing happens without a listener.
		switch (v.getId()) {
		case R.id.btn_delete:
			if (listener != null) {
				DeletePosRequest request = (DeletePosRequest)v.getTag();
				listener.onDeletePos(request);
			}
			break;
		}
	}
}
