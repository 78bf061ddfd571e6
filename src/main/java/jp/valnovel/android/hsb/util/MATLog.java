/*
 * Debug, info and error wrappers over android.util.Log; the tag is passed through unchanged.
 */
package jp.valnovel.android.hsb.util;

import android.util.Log;

import jp.valnovel.android.hsb.MATConfig;

/**
 * Logs only when MATConfig.DEBUG_LOG is set. A null message is logged as "null".
 */
public class MATLog {

	public static void d(String tag, String msg) {
		if (MATConfig.DEBUG_LOG)
			Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (MATConfig.DEBUG_LOG)
			Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (MATConfig.DEBUG_LOG)
			Log.e(tag, String.valueOf(msg));
	}
}
