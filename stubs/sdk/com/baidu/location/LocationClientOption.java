/*
 * Stand-in for the Baidu Location SDK class com.baidu.location.LocationClientOption, written
 * from this app's calls. Only the scan span changes what LocationClient does; the other
 * settings are kept as given.
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	LocationMode locationMode = LocationMode.Hight_Accuracy;
	String coorType = null;
	int scanSpan = 0;
	boolean isNeedAddress = false;
	boolean needDeviceDirect = false;
	boolean openGps = false;

	public LocationClientOption() {
	}

	public void setLocationMode(LocationMode mode) {
		this.locationMode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
		this.needDeviceDirect = needDeviceDirect;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}
}
