/*
 * Wraps the private SharedPreferences file "valnovel_data" with typed getters and setters; each
 * getInstance call builds a new wrapper over the same file. Writes use apply, so they show in
 * memory at once and reach disk in the background.
 */
package jp.valnovel.android.hsb.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store on one SharedPreferences file. A null string value removes the key.
 */
public class DataStoreUtil {

	private SharedPreferences sp;

	private DataStoreUtil(Context context) {
		sp = context.getSharedPreferences("valnovel_data", Context.MODE_PRIVATE);
	}

	public static DataStoreUtil getInstance(Context context) {
		return new DataStoreUtil(context);
	}

	public String getDataFromDb(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void writeDataToDb(String key, String value) {
		sp.edit().putString(key, value).apply();
	}

	/**
	 * Does the same as writeDataToDb; both write the same key.
	 */
	public void setDataInDb(String key, String value) {
		writeDataToDb(key, value);
	}

	public void removeDataFromDb(String key) {
		sp.edit().remove(key).apply();
	}

	/**
	 * Reading a key stored with another type throws ClassCastException, for example getIntFromDb
	 * on a string value.
	 */
	public int getIntFromDb(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void writeIntToDb(String key, int value) {
		sp.edit().putInt(key, value).apply();
	}

	public boolean getBooleanFromDb(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void setDataBooleanDb(String key, boolean value) {
		sp.edit().putBoolean(key, value).apply();
	}
}
