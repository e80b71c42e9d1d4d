/*
 * Lists the parking spot, the rejoin point and plan members' positions in a dialog, each as a
 * DeletePosRequest handed to a TravelPositionAdapter. The centre, creator flag and listener
 * setters go straight to the adapter, while the data setters only store values. show() turns the
 * stored values into rows each time it opens, so data set after show() appears only on the next
 * call.
 */
package com.qz.liang.toumaps.widget.dialog.map;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.widget.ListView;

import com.baidu.mapapi.model.LatLng;
import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.adapter.travel.TravelPositionAdapter;
import com.qz.liang.toumaps.entity.location.request.DeletePosRequest;
import com.qz.liang.toumaps.entity.location.RejoinLocation;
import com.qz.liang.toumaps.entity.plan.DailyPlan;
import com.qz.liang.toumaps.entity.plan.Member;
import com.qz.liang.toumaps.entity.travel.ParkingPosition;
import com.qz.liang.toumaps.entity.travel.PlanLocation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class TravelPositionDlg extends Dialog {
	
	/**
	 * Receives the row the user asks to delete; it is passed to the adapter through setListener.
	 */
	public interface OnTravelPosDlgListener {
		public void onDeletePos(DeletePosRequest pos);
	}

	private DailyPlan planDetail = null;
	private List memPosList = null;
	private ParkingPosition parkPos = null;
	private RejoinLocation rejoinLocation = null;
	private TravelPositionAdapter adapter = null;

	public TravelPositionDlg(Context context) {
		super(context, R.style.com_dialog);
		setContentView(R.layout.dlg_travel_position);
		setCanceledOnTouchOutside(true);
		ListView lv = (ListView) findViewById(R.id.listview);
		adapter = new TravelPositionAdapter(context);
		lv.setAdapter(adapter);
	}

	public void setCenterPos(LatLng pos){
		adapter.setCurrentLocation(pos);
	}
	
	public void setCreateor(boolean isCreateor){
		adapter.setShowDelete(isCreateor);
	}
	
	public void setListener(OnTravelPosDlgListener listener) {
		adapter.setOnDeleteListener(listener);
	}

	public void setMemPosList(List posList) {
		this.memPosList = posList;
	}

	public void setParkPos(ParkingPosition parkPos) {
		this.parkPos = parkPos;
	}

	public void setPlanDetail(DailyPlan detail) {
		this.planDetail = detail;
	}

	public void setRejoinLocation(RejoinLocation location) {
		this.rejoinLocation = location;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void show() {
		List dataList = new ArrayList();
		// Parking comes first, with id -1, a fixed label and type 2.
		if (this.parkPos != null) {
			DeletePosRequest deleteRequest = new DeletePosRequest(-1, this.parkPos.getLat(), this.parkPos.getLng(), "停车位置",null,
					2);
			dataList.add(deleteRequest);
		}
		SimpleDateFormat formater = new SimpleDateFormat("HH时mm分");
		// Added whenever a rejoin location is stored, with id -1, type 3 and its time as the label
		// in the hour-and-minute pattern above, e.g. 14:05 fills in 14 and 05.
		if (this.rejoinLocation != null) {
			DeletePosRequest deleteRequest = new DeletePosRequest(-1,this.rejoinLocation.getLat(), this.rejoinLocation.getLng(), formater.format(new Date(this.rejoinLocation
					.getTime())),null, 3);
			dataList.add(deleteRequest);
		}

		// Member rows need both the plan and the position list. Each position is matched to the
		// first plan member with the same id and gives a type 1 row with that member's name and
		// the position's note. Positions whose user id matches no member are left out.
		if ((this.planDetail != null) && (this.memPosList != null)) {
			List memberList = this.planDetail.getMembers();
			Iterator memPosListIterator = this.memPosList.iterator();
			while (memPosListIterator.hasNext()) {
				PlanLocation loc = (PlanLocation) memPosListIterator.next();
				int membId = loc.getUserId();
				Iterator memberIterator = memberList.iterator();
				while (memberIterator.hasNext()) {
					Member mem = (Member) memberIterator.next();
					if (mem.getMemberId() == membId) {
						DeletePosRequest deleteRequest = new DeletePosRequest(
								membId, loc.getLat(), loc.getLng(), mem
										.getName(),loc.getNote(), 1);
						dataList.add(deleteRequest);
						break;
					}
				}
			}
		}
		// A new list is built on every show, so rows reflect the values stored at that moment.
		adapter.setPositions(dataList);
		super.show();
	}
	
}
