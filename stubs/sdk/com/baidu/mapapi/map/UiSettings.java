/*
 * Stand-in for the Baidu Map SDK class com.baidu.mapapi.map.UiSettings, written from this app's
 * calls. The stand-in map has no gestures, so these settings change nothing.
 */
package com.baidu.mapapi.map;

public final class UiSettings {

	UiSettings() {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}

	public void setOverlookingGesturesEnabled(boolean enabled) {
	}
}
