// Stand-in for xUtils 2's BitmapDisplayConfig (the library is not served by any registry).
package com.lidroid.xutils.bitmap;

/**
 * The display settings BitmapUtils hands to its callbacks. The app sets none, so the
 * stand-in holds none: bitmaps are shown as decoded.
 */
public class BitmapDisplayConfig {
}
