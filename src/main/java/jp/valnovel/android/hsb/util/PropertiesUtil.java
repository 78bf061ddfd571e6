/*
 * A static initializer loads the properties once, and every string or integer lookup reads them
 * for the rest of the process.
 */
package jp.valnovel.android.hsb.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings read once from /valnovel.properties on the class path.
 */
public class PropertiesUtil {

	private static Properties props = new Properties();

	static {
		try {
			InputStream in = PropertiesUtil.class.getResourceAsStream("/valnovel.properties");
			props.load(in);
			in.close();
		} catch (IOException e) {
			// A read failure is only printed, so keys that were not loaded give null here and 0
			// from getIntValue.
			e.printStackTrace();
		}
	}

	public static String getValue(String key) {
		return props.getProperty(key);
	}

	/**
	 * 0 when the key is absent.
	 */
	public static int getIntValue(String key) {
		String value = props.getProperty(key);
		// The value is trimmed first, so " 12 " gives 12; text that is not an integer throws
		// NumberFormatException.
		return value == null ? 0 : Integer.parseInt(value.trim());
	}
}
