/*
 * Scales a bitmap to an exact size without keeping its aspect ratio; filter turns on smoothed
 * scaling.
 */
package jp.valnovel.android.hsb.util;

import android.graphics.Bitmap;

public class ImageUtil {

	/**
	 * A copy scaled to width x height; the source is kept.
	 */
	public static Bitmap resizeImage(Bitmap bitmap, int width, int height, boolean filter) {
		return Bitmap.createScaledBitmap(bitmap, width, height, filter);
	}
}
