// Stand-in for the SDKInitializer of Baidu's map SDK (the SDK is not served by any registry).
package com.baidu.mapapi;

import android.content.Context;

/**
 * Must be called (by the Application) before map resources are made; keeps the context
 * they are read through.
 */
public class SDKInitializer {
	private static Context appContext;

	public static void initialize(Context context) {
		appContext = context.getApplicationContext();
	}

	public static Context getContext() {
		if (appContext == null) {
			throw new IllegalStateException("SDKInitializer.initialize(Context) has not been called");
		}
		return appContext;
	}
}
