// Stand-in for the OnGetGeoCoderResultListener of Baidu's search SDK (the SDK is not served by any registry).
package com.baidu.mapapi.search.geocode;

/**
 * Receives GeoCoder's answers on the main thread.
 */
public interface OnGetGeoCoderResultListener {
	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
