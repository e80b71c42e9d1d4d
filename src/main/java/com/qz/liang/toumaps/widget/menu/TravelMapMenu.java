package com.qz.liang.toumaps.widget.menu;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.business.AppState;
import com.qz.liang.toumaps.widget.map.travel.menu.TitleMenuPeople;

import java.util.List;

/**
 * The travel tab's menu: the people menu of the map screen, dropped down under the menu button.
 * REJOIN (set the rejoin point) shows only while shown by showItems and for the plan's creator;
 * PARKING marks parking at my position through onMenuCmd.
 */
public class TravelMapMenu extends TitleMenuPeople implements TitleMenuPeople.OnTitleMenuPeopleListener {

	public enum MenuItem {
		REJOIN, PARKING
	}

	public interface OnMapMenuClickListener {
		public void onMenuCmd(MenuItem item);
		public void onShowPeople(List peoples);
		public void onHelpMenuChange(boolean enable);
	}

	private OnMapMenuClickListener listener = null;
	private boolean rejoinShown = true;
	private boolean parkingShown = true;
	private boolean isCreator = false;

	public TravelMapMenu(Activity ctx){
		super(ctx);
		super.setListener(this);
		updateItems();
	}

	private View getItemView(MenuItem item){
		return getContentView().findViewById(item == MenuItem.REJOIN ? R.id.menuSetRejoin : R.id.menuMarkParking);
	}

	private void setItemsShown(MenuItem[] items, boolean shown){
		for(MenuItem item : items){
			if(item == MenuItem.REJOIN)
				rejoinShown = shown;
			else
				parkingShown = shown;
		}
		updateItems();
	}

	private void updateItems(){
		getItemView(MenuItem.REJOIN).setVisibility(rejoinShown && isCreator ? View.VISIBLE : View.GONE);
		getItemView(MenuItem.PARKING).setVisibility(parkingShown ? View.VISIBLE : View.GONE);
	}

	public void hideItems(MenuItem[] items){
		setItemsShown(items, false);
	}

	public void showItems(MenuItem[] items){
		setItemsShown(items, true);
	}

	@Override
	public void setCreator(boolean isCreator) {
		super.setCreator(isCreator);
		this.isCreator = isCreator;
		updateItems();
	}

	public void setListener(OnMapMenuClickListener listener) {
		this.listener = listener;
	}

	public void checkHelpState(){
		TextView title = (TextView)getContentView().findViewById(R.id.tv_help_state);
		title.setText(AppState.helpMode ? "解除求助" : "我要求助");
	}

	/**
	 * As TitleMenuPeople.showAt: the help label is refreshed and the member list waits for the
	 * positions item.
	 */
	@Override
	public void showAsDropDown(View anchor) {
		checkHelpState();
		updateItems();
		getContentView().findViewById(R.id.listview).setVisibility(View.INVISIBLE);
		super.showAsDropDown(anchor);
	}

	@Override
	public void onShowPeople(List list) {
		if(listener != null)
			listener.onShowPeople(list);
	}

	@Override
	public void onHelpMenuChange(boolean isHelper) {
		checkHelpState();
		if(listener != null)
			listener.onHelpMenuChange(isHelper);
	}

	@Override
	public void onTitleMenuCmd(int cmdId) {
		if(cmdId == CMD_SET_PARKING && listener != null)
			listener.onMenuCmd(MenuItem.PARKING);
	}
}
