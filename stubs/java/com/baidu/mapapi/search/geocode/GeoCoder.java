// Stand-in for the GeoCoder of Baidu's search SDK (the SDK is not served by any registry): a
// small working geocoder over the place list in Places. Answers reach the listener later, on
// the main thread, as a web service's would.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult.ERRORNO;

public class GeoCoder {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** Finds the address among the listed places (see Places.find). */
	public void geocode(final GeoCodeOption option) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Places.Place p = Places.find(option.address, option.city);
				GeoCodeResult result = p == null ? new GeoCodeResult(ERRORNO.RESULT_NOT_FOUND, null, null)
						: new GeoCodeResult(ERRORNO.NO_ERROR, p.location, p.address());
				if (listener != null) {
					listener.onGetGeoCodeResult(result);
				}
			}
		});
	}

	/** Names the point after the nearest listed place. */
	public void reverseGeoCode(final ReverseGeoCodeOption option) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Places.Place p = option.location == null ? null : Places.nearest(option.location);
				ReverseGeoCodeResult result = p == null ? new ReverseGeoCodeResult(ERRORNO.RESULT_NOT_FOUND, null, null)
						: new ReverseGeoCodeResult(ERRORNO.NO_ERROR, p.address(),
								new ReverseGeoCodeResult.AddressComponent(p.city));
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
	}
}
