/*
 * Whenever the member popup closes, by any route, the menu button's cross icon rotates back and
 * the presenter's expanded flag is cleared.
 */
package com.qz.liang.toumaps.business.travel;

import android.widget.PopupWindow;

class MenuDismissListener implements PopupWindow.OnDismissListener{

    final TravelMapPresenter presenter;

    MenuDismissListener(TravelMapPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDismiss() {
        presenter.toggleMenu(false);
    }
}
