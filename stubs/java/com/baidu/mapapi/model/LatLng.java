// Stand-in for the LatLng of Baidu's map SDK (the SDK is not served by any registry).
package com.baidu.mapapi.model;

/**
 * A point in degrees.
 */
public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
