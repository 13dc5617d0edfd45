// Stand-in for the MyLocationConfiguration of Baidu's map SDK (the SDK is not served by any registry).
package com.baidu.mapapi.map;

/**
 * How the map shows the device's location: with customMarker when one is given, else as a dot.
 * The stand-in map neither follows the location nor shows a direction, so mode and direction
 * change nothing.
 */
public class MyLocationConfiguration {
	final BitmapDescriptor customMarker;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
		this.customMarker = customMarker;
	}

	public enum LocationMode {
	}
}
