// Stand-in for the LocationClientOption of Baidu's location SDK (the SDK is not served by any registry).
package com.baidu.location;

/**
 * How a LocationClient is to locate: GPS on or off, coordinate type, interval in ms, address wanted.
 */
public class LocationClientOption {
	boolean openGps;
	String coorType;
	int scanSpan;
	boolean isNeedAddress;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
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
}
