// Stand-in for the BitmapDescriptorFactory of Baidu's map SDK (the SDK is not served by any registry).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.mapapi.SDKInitializer;

public class BitmapDescriptorFactory {

	/** Decodes a drawable resource through the context given to SDKInitializer. */
	public static BitmapDescriptor fromResource(int resId) {
		Bitmap bitmap = BitmapFactory.decodeResource(SDKInitializer.getContext().getResources(), resId);
		if (bitmap == null) {
			throw new IllegalArgumentException("not a bitmap resource: 0x" + Integer.toHexString(resId));
		}
		return new BitmapDescriptor(bitmap);
	}
}
