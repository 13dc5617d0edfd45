// Stand-in for xUtils 2's BitmapLoadFrom (the library is not served by any registry).
package com.lidroid.xutils.bitmap.callback;

/**
 * Where BitmapUtils got a bitmap from: its memory cache or a download of the URI.
 */
public enum BitmapLoadFrom {
	MEMORY_CACHE, URI
}
