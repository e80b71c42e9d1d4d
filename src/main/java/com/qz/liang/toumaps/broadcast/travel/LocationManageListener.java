/*
 * Callbacks for toggling a plan's help state and the map-location state.
 */
package com.qz.liang.toumaps.broadcast.travel;

public interface LocationManageListener {
    void onHelpChanged(int planId, boolean newState);

    void onMapLocationChanged(boolean newState);
}
