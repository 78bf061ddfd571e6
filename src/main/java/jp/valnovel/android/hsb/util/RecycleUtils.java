/*
 * Frees a bitmap's pixel memory and skips null or already-recycled bitmaps, so calling it twice
 * does no harm.
 */
package jp.valnovel.android.hsb.util;

import android.graphics.Bitmap;

public class RecycleUtils {

	public static void recycleBmp(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
