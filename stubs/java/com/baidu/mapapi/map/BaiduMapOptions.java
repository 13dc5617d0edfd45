// Stand-in for the BaiduMapOptions of Baidu's map SDK (the SDK is not served by any registry).
package com.baidu.mapapi.map;

/**
 * Options for a map made in code. The stand-in map draws neither zoom controls nor a scale, so
 * the options change nothing.
 */
public class BaiduMapOptions {

	public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
		return this;
	}

	public BaiduMapOptions scaleControlEnabled(boolean enabled) {
		return this;
	}
}
