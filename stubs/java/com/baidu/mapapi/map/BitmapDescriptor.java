// Stand-in for the BitmapDescriptor of Baidu's map SDK (the SDK is not served by any registry).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/**
 * An image the map draws (a marker icon).
 */
public class BitmapDescriptor {
	final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
