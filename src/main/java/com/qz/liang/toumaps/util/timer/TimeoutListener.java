/*
 * Receives each timeout that a PeriodicTimer posts, along with that timer.
 */
package com.qz.liang.toumaps.util.timer;

/**********************
 * 超时监听
 ******************************/
public interface TimeoutListener {
    void onTimeout(PeriodicTimer timer);
}
