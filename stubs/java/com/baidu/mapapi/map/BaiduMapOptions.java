// Stand-in for the BaiduMapOptions of Baidu's map SDK (the SDK is not served by any registry).
package com.baidu.mapapi.map;

/**
 * Options for a map made in code. The stand-in map draws neither zoom controls nor a scale.
 */
public class BaiduMapOptions {
	boolean zoomControlsEnabled = true;
	boolean scaleControlEnabled = true;

	public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
		return this;
	}

	public BaiduMapOptions scaleControlEnabled(boolean enabled) {
		scaleControlEnabled = enabled;
		return this;
	}
}
