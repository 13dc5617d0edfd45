/*
 * Lazily creates a single BitmapUtils on the first request and returns the same one afterwards;
 * synchronized so two threads can't each create one.
 */
package com.ralnotec.xmteacher.xutils;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * One image loader for the whole app, so its cache is shared.
 */
public class BitmapHelp {

	private static BitmapUtils bitmapUtils;

	public static synchronized BitmapUtils getBitmapUtils(Context context) {
		if (bitmapUtils == null) {
			// The application context is stored, so the static field never holds on to an
			// Activity.
			bitmapUtils = new BitmapUtils(context.getApplicationContext());
		}
		return bitmapUtils;
	}
}
