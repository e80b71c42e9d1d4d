/*
 * Applies the visible-mode toggle: the choice is stored in AppState, and the invisible-mode label
 * shows while the mode is off. Switching off also asks the tracker to clear travel positions.
 */
package com.qz.liang.toumaps.business.travel;

import android.view.View;
import android.widget.CompoundButton;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.business.AppState;

class VisibleModeListener implements CompoundButton.OnCheckedChangeListener {

    final TravelMapPresenter presenter;

    VisibleModeListener(TravelMapPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppState.setVisibleMode(isChecked);
        presenter.contentView.findViewById(R.id.tv_invisible_mode).setVisibility(AppState.visibleMode ? View.GONE : View.VISIBLE);
        if (isChecked == false) {
            // The tracker is dereferenced here, so setTracker must have run before the switch can
            // be turned off.
            presenter.tracker.clearTravelPos();
        }
    }
}
