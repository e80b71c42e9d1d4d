/*
 * Callback for a location update: plan id, coordinates and help flag.
 */
package com.qz.liang.toumaps.broadcast.travel;

public interface LocationClientListener {
    void onLocation(int planId, double newLatitude,
                    double newLongitude, boolean isHelpPeople);
}
