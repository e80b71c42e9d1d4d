/*
 * Receives each countdown step with the start value and the seconds left.
 */
package com.qz.liang.toumaps.util.timer;

public interface CountdownListener {
    void onTick(CountdownTimer timer, int startValue, int remaining);
}
