// Stand-in for the ReverseGeoCodeResult of Baidu's search SDK (the SDK is not served by any registry).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * The name of a point; address and detail are null when nothing was found.
 */
public class ReverseGeoCodeResult extends SearchResult {
	private final String address;
	private final AddressComponent addressDetail;

	ReverseGeoCodeResult(ERRORNO error, String address, AddressComponent addressDetail) {
		super(error);
		this.address = address;
		this.addressDetail = addressDetail;
	}

	public String getAddress() {
		return address;
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}

	public static class AddressComponent {
		public final String city;

		AddressComponent(String city) {
			this.city = city;
		}
	}
}
