/*
 * Reports whether the device has an active network that is connected right now.
 */
package jp.valnovel.android.hsb.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, which counts as offline; a network that is
		// still connecting also gives false.
		return info != null && info.isConnected();
	}
}
