/*
 * Stand-in for the Baidu Location SDK class com.baidu.location.LocationClient, written from this
 * app's calls. A fix is the last known location of Android's LocationManager (gps, else network,
 * else passive). Once started it delivers one at once and then one every scan span (when the span
 * is at least 1000 ms) until stopped; deliveries reach the listeners on the main thread, and none
 * is made while no location is known.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;
	private int generation = 0;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			int current = generation;
			deliver();
			int span = option.scanSpan;
			// a listener may have stopped (or restarted) the client meanwhile
			if (started && current == generation && span >= 1000) {
				handler.postDelayed(this, span);
			}
		}
	};

	private final Runnable request = new Runnable() {
		@Override
		public void run() {
			deliver();
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		generation++;
		handler.post(scan);
	}

	public void stop() {
		started = false;
		generation++;
		handler.removeCallbacks(scan);
		handler.removeCallbacks(request);
	}

	public void requestLocation() {
		handler.post(request);
	}

	public BDLocation getLastKnownLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		Location location = lastKnown(manager, LocationManager.GPS_PROVIDER);
		if (location != null) {
			return new BDLocation(BDLocation.TypeGpsLocation, location.getLatitude(), location.getLongitude());
		}
		location = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
		if (location == null) {
			location = lastKnown(manager, LocationManager.PASSIVE_PROVIDER);
		}
		if (location == null) {
			return null;
		}
		return new BDLocation(BDLocation.TypeNetWorkLocation, location.getLatitude(), location.getLongitude());
	}

	private Location lastKnown(LocationManager manager, String provider) {
		try {
			return manager.getLastKnownLocation(provider);
		} catch (SecurityException e) {
			// no location permission: no fix
			return null;
		} catch (IllegalArgumentException e) {
			// provider absent on this device
			return null;
		}
	}

	private void deliver() {
		BDLocation location = getLastKnownLocation();
		if (location == null) {
			return;
		}
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}
}
