/*
 * Switches the travel screen between the simple radar view and the full map when the mode toggle
 * changes. Checked shows simple_map_con and hides mapView, the locate button and the REJOIN menu
 * item; unchecked reverses all four.
 */
package com.qz.liang.toumaps.business.travel;

import android.view.View;
import android.widget.CompoundButton;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.widget.menu.TravelMapMenu;

class MapModeListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * The listener reads this presenter's contentView, mapView and menu directly, so bindViews
     * must have run before the first change arrives.
     */
    final TravelMapPresenter presenter;

    MapModeListener(TravelMapPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        presenter.contentView.findViewById(R.id.simple_map_con).setVisibility(isChecked ? View.VISIBLE : View.GONE);
        presenter.mapView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
        presenter.contentView.findViewById(R.id.menu_item_location_con).setVisibility(isChecked ? View.GONE : View.VISIBLE);
        if (isChecked) {
            presenter.menu.hideItems(new TravelMapMenu.MenuItem[]{TravelMapMenu.MenuItem.REJOIN});
        } else {
            presenter.menu.showItems(new TravelMapMenu.MenuItem[]{TravelMapMenu.MenuItem.REJOIN});
        }
    }
}
