/*
 * Checks a whole string against Android's email address pattern.
 */
package jp.valnovel.android.hsb.util;

import android.util.Patterns;

public class FormatCheckUtil {

	public static boolean isEmail(String str) {
		return Patterns.EMAIL_ADDRESS.matcher(str).matches();
	}
}
