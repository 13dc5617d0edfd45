/*
 * Two-pass decoding of an image file: a bounds-only pass, then a power-of-two subsampled decode,
 * then an exact scale down to fit the w x h box.
 */
package imgmanage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

	/**
	 * Decodes the image file scaled down (aspect kept) to fit w x h; null when it can't be read.
	 */
	public static Bitmap convertToBitmap(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, no pixels are decoded; only outWidth and outHeight are
		// filled, and they stay non-positive for an unreadable file.
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		// Power-of-two sampling first, so a large photo is never decoded at full size.
		opts.inSampleSize = 1;
		// Doubles while the next halving would still cover both targets. For 4000x3000 into
		// 360x360: 2, 4 and 8 pass, 16 fails (4000/16 = 250), so the decode is 500x375.
		while (opts.outWidth / (opts.inSampleSize * 2) >= w
				&& opts.outHeight / (opts.inSampleSize * 2) >= h) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return null;
		}
		// In that example the scale is min(360/500, 360/375) = 0.72, giving 360x270; Math.max(1,
		// ...) keeps a very thin image at least one pixel wide.
		float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		// An image already within the box is returned as decoded and never enlarged.
		if (scale >= 1) {
			return bitmap;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
				Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		// createScaledBitmap can return its input when the size is unchanged; recycling it then
		// would ruin the result.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}
}
