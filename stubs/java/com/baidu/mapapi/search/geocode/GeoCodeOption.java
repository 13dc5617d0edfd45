// Stand-in for the GeoCodeOption of Baidu's search SDK (the SDK is not served by any registry).
package com.baidu.mapapi.search.geocode;

/**
 * An address to look up, preferably in the given city (which may be empty).
 */
public class GeoCodeOption {
	String city = "";
	String address = "";

	public GeoCodeOption city(String city) {
		this.city = city == null ? "" : city;
		return this;
	}

	public GeoCodeOption address(String address) {
		this.address = address == null ? "" : address;
		return this;
	}
}
