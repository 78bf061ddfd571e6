/*
 * Decodes bitmaps from resources and files, with optional power-of-two subsampling to fit a box,
 * and saves bitmaps as JPEG files. Each helper is static and stands alone.
 */
package jp.valnovel.android.hsb.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.FileOutputStream;
import java.io.IOException;

public class MATBitmapFactory {

	public static Bitmap getBitmap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	public static Drawable getDrawable(Context context, int resId, BitmapFactory.Options opts) {
		return new BitmapDrawable(context.getResources(),
				BitmapFactory.decodeResource(context.getResources(), resId, opts));
	}

	/**
	 * Decodes the file subsampled by powers of two until it fits within width x height.
	 */
	public static Bitmap getBitmapFromFile(String path, int width, int height, Bitmap.Config config) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// Bounds-only pass: fills outWidth and outHeight without loading pixels.
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles until both sides fit. For 4000x3000 into 1000x1000, 2 gives 2000x1500 and 4
		// gives 1000x750, so sample is 4.
		while (opts.outWidth / sample > width || opts.outHeight / sample > height) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		opts.inPreferredConfig = config;
		return BitmapFactory.decodeFile(path, opts);
	}

	public static Bitmap getBitmapFromFile(String path, Bitmap.Config config) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = config;
		return BitmapFactory.decodeFile(path, opts);
	}

	public static Bitmap getLoacalBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static String getFileName(String path) {
		// Everything after the last '/', or the whole path when there is none, since lastIndexOf
		// then returns -1.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * The app's picture directory on external storage, ending with "/".
	 */
	public static String getImageDir(Context context) {
		// The "images" directory under the app's external files area.
		return context.getExternalFilesDir("images").getAbsolutePath() + "/";
	}

	public static void saveBitmapToSDcard(String path, Bitmap bitmap, int quality) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			// JPEG at quality 0 to 100; a file already at path is overwritten.
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
