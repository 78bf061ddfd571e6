/*
 * Reports whether the current configuration's language code is "ja", whatever the region.
 */
package jp.valnovel.android.hsb.util;

import android.content.Context;

public class DeviceUtil {

	/**
	 * True when the device language is Japanese.
	 */
	public static boolean isJa(Context context) {
		return "ja".equals(context.getResources().getConfiguration().locale.getLanguage());
	}
}
