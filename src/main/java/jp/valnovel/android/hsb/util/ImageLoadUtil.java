/*
 * Builds Universal Image Loader display options. It keeps two shared sets, one cached and one
 * uncached, both with no stub image.
 */
package jp.valnovel.android.hsb.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class ImageLoadUtil {

	/**
	 * Cached in memory and on disc, no placeholder image.
	 */
	public static DisplayImageOptions mDisplayOptions = getDisplayImageOptions(0, true, true, new SimpleBitmapDisplayer());

	/**
	 * Uses neither memory nor disc cache, so every display loads the image again.
	 */
	public static DisplayImageOptions noCacheOptions = getDisplayImageOptions(0, false, false, new SimpleBitmapDisplayer());

	/**
	 * stub is shown while loading, for an empty URI and on failure; 0 means none.
	 */
	public static DisplayImageOptions getDisplayImageOptions(int stub, boolean memory, boolean disc, BitmapDisplayer displayer) {
		// Each call builds a new options object; the two static sets are built once, when the
		// class loads.
		return new DisplayImageOptions.Builder()
				.showStubImage(stub)
				.showImageForEmptyUri(stub)
				.showImageOnFail(stub)
				.cacheInMemory(memory)
				.cacheOnDisc(disc)
				.displayer(displayer)
				.build();
	}
}
