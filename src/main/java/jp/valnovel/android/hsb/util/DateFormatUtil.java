/*
 * Converts date text between SimpleDateFormat patterns using the default locale and time zone.
 */
package jp.valnovel.android.hsb.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DateFormatUtil {

	/**
	 * Rewrites a date string from one pattern to another; a value that does not parse is
	 * returned unchanged.
	 */
	public static String StringPattern(String value, String fromPattern, String toPattern) {
		try {
			// Formatters are built on each call. parse reads only a leading match, so a value with
			// extra trailing text still converts.
			return new SimpleDateFormat(toPattern).format(new SimpleDateFormat(fromPattern).parse(value));
		} catch (ParseException e) {
			return value;
		}
	}
}
