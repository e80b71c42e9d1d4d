/*
 * Shows the group title menu with a member list, a help toggle, a parking mark command and a
 * rejoin point setter, and routes the choices to an OnTitleMenuPeopleListener. Setting a rejoin
 * point runs as a chain: this menu opens a TitleMenuSetRejoin drag overlay and gets the point back
 * through onRejoinPos. It then opens a reused TitleMenuSetRejoinTime window, which reports to the
 * MenuListener. Member visibility changes from the adapter are passed on through onShowPeople.
 * Call setCreator before showAt, because showAt reads the creator flag.
 */
package com.qz.liang.toumaps.widget.map.travel.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.adapter.travel.share.PeopleSelectAdapter;
import com.qz.liang.toumaps.adapter.travel.share.PeopleShowListener;
import com.qz.liang.toumaps.business.AppState;
import com.qz.liang.toumaps.callback.location.MenuListener;
import com.qz.liang.toumaps.widget.map.func.OnRejoinPositionListener;

import java.util.List;

@SuppressLint("ViewConstructor")
public class TitleMenuPeople extends PopupWindow implements OnClickListener, PeopleShowListener, OnRejoinPositionListener{
	/**
	 * Command id sent through onTitleMenuCmd when the parking entry is clicked.
	 */
	public static final int CMD_SET_PARKING = 10;
	
	private Activity ctx = null;
	private PeopleSelectAdapter friendAdapter = null;
	/**
	 * Created on the first onRejoinPos and reused after that.
	 */
	private TitleMenuSetRejoinTime rejoinTimeWin = null;
	private MenuListener rejoinListener = null;
	private View contentView = null;
	private OnTitleMenuPeopleListener listener = null;
	private boolean isCreator = false;
	
	public TitleMenuPeople(Activity ctx){
		super(ctx);
		this.ctx = ctx;
		contentView = View.inflate(ctx, R.layout.title_menu_people, null);
		setContentView(contentView); 
		setOutsideTouchable(true);
		setTouchable(true);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		setWidth(getResPisDimen(R.dimen.map_title_people_memu_w));
		setHeight(LayoutParams.WRAP_CONTENT);
		findViewById(R.id.menuSetRejoin).setOnClickListener(this);
		findViewById(R.id.menuPos).setOnClickListener(this);
		findViewById(R.id.menuHelp).setOnClickListener(this);
		findViewById(R.id.menuMarkParking).setOnClickListener(this);
		friendAdapter = new PeopleSelectAdapter(ctx);
		friendAdapter.setOnShowPeopleListener(this);
		ListView lv = (ListView)findViewById(R.id.listview);
		lv.setAdapter(friendAdapter);
		setSimpleMapMode(false);
	}
	
	private View findViewById(int id){
		return getContentView().findViewById(id);
	}

	private int getResPisDimen(int resId){
		return ctx.getResources().getDimensionPixelSize(resId);
	}
	
	@Override
	public void onClick(View v) {
		boolean dis = true;
		View anchor = ctx.findViewById(R.id.titleBar);
		switch(v.getId()){
		case R.id.menuPos:{
			findViewById(R.id.listview).setVisibility(View.VISIBLE);
			// Only this entry keeps the popup open, so the member list it reveals can be used.
			dis = false;
		}break;
		case R.id.menuSetRejoin:{
			TitleMenuSetRejoin win = new TitleMenuSetRejoin(ctx);
			win.setListener(this);
			win.showAt(anchor);
		}break;
		case R.id.menuHelp:{
			// Flips the global AppState.helpMode and passes the new value on.
			AppState.setHelpMode(!AppState.helpMode);
			if(listener != null)
				listener.onHelpMenuChange(AppState.helpMode);
		}break;
		case R.id.menuMarkParking:{
			if (listener != null)
				listener.onTitleMenuCmd(CMD_SET_PARKING);
		}break;
		}
		if(dis)
			this.dismiss();
	}

	@Override
	public void onRejoinPos(int x, int y) {
		// The rejoin listener is handed over only when the window is created, so a later
		// setRejoinListener call does not reach an existing time window.
		if(rejoinTimeWin == null){
			rejoinTimeWin = new TitleMenuSetRejoinTime(ctx);
			rejoinTimeWin.setListener(rejoinListener);
		}
		rejoinTimeWin.setPos(x, y);
		// Reports the point once with a time of -1 before a time is chosen; the time window
		// reports again when it closes.
		if(rejoinListener != null)
			rejoinListener.onLocationUpdated(false, x, y, -1);
		View anchor = ctx.findViewById(R.id.titleBar);
		rejoinTimeWin.showAt(anchor);
	}

	@Override
	public void onShowPeople(List list) {
		if(listener != null)
			listener.onShowPeople(list);
	}
	
	public void setCreator(boolean isCreator) {
		this.isCreator = isCreator;
	}

	public void setListener(OnTitleMenuPeopleListener listener) {
		this.listener = listener;
	}

	public void setMemberList(List list){
		friendAdapter.setPeople(list);
	}

	public void setRejoinListener(MenuListener rejoinListener) {
		this.rejoinListener = rejoinListener;
	}

	public void setSimpleMapMode(boolean simpleMap){
		contentView.findViewById(R.id.menuMarkParking).setVisibility(simpleMap ? View.VISIBLE : View.GONE);
		contentView.findViewById(R.id.menuSetRejoin).setVisibility(simpleMap ? View.GONE : View.VISIBLE);
	}
	
	public void showAt(View anchor){
		TextView title = (TextView)findViewById(R.id.tv_help_state);
		title.setText(AppState.helpMode ? "解除求助" : "我要求助");
		// Overrides the rejoin entry's visibility from setSimpleMapMode on every show, so only
		// isCreator decides it here.
		contentView.findViewById(R.id.menuSetRejoin).setVisibility(isCreator ? View.VISIBLE : View.GONE);
		// INVISIBLE hides the list but keeps its space in the layout until menuPos is clicked.
		contentView.findViewById(R.id.listview).setVisibility(View.INVISIBLE);
		// The left shift uses a third of map_title_menu_w, not this popup's own width dimension.
		this.showAsDropDown(anchor, -getResPisDimen(R.dimen.map_title_menu_w)/3, 
				getResPisDimen(R.dimen.map_title_menu_mt));
	}

	public interface OnTitleMenuPeopleListener {
		public void onShowPeople(List members);
		public void onHelpMenuChange(boolean isHelper);
		public void onTitleMenuCmd(int cmdId);
	}
}
