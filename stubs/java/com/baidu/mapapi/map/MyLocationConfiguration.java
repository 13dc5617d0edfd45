// Stand-in for the MyLocationConfiguration of Baidu's map SDK (the SDK is not served by any registry).
package com.baidu.mapapi.map;

/**
 * How the map shows the device's location: with customMarker when one is given, else as a dot.
 */
public class MyLocationConfiguration {
	public final LocationMode locationMode;
	public final boolean enableDirection;
	public final BitmapDescriptor customMarker;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
		this.locationMode = mode;
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}

	public enum LocationMode {
		NORMAL, FOLLOWING, COMPASS
	}
}
