// Stand-in for the Projection of Baidu's map SDK (the SDK is not served by any registry).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Converts between the map view's pixels and degrees: the view's centre is the map's centre,
 * at a fixed scale (about 5 m a pixel), north up.
 */
public class Projection {
	static final double DEGREES_PER_PIXEL = 0.00005;

	private final BaiduMap map;

	Projection(BaiduMap map) {
		this.map = map;
	}

	public LatLng fromScreenLocation(Point point) {
		LatLng c = map.center;
		return new LatLng(c.latitude - (point.y - map.view.getHeight() / 2.0) * DEGREES_PER_PIXEL,
				c.longitude + (point.x - map.view.getWidth() / 2.0) * DEGREES_PER_PIXEL);
	}

	Point toScreenLocation(LatLng latLng) {
		LatLng c = map.center;
		return new Point((int) Math.round(map.view.getWidth() / 2.0 + (latLng.longitude - c.longitude) / DEGREES_PER_PIXEL),
				(int) Math.round(map.view.getHeight() / 2.0 - (latLng.latitude - c.latitude) / DEGREES_PER_PIXEL));
	}
}
