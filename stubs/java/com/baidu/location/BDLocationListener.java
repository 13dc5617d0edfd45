// Stand-in for the BDLocationListener of Baidu's location SDK (the SDK is not served by any registry).
package com.baidu.location;

/**
 * Receives LocationClient's fixes on the main thread.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
