// Stands in for the GCM client library's GCMRegistrar: the registration store (this context's
// SharedPreferences) that GoogleCloudMessaging.register writes.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	/** The stored registration id, or "" when the device has none. */
	public static String getRegistrationId(Context context) {
		// No app version is stored with the id, so an app update never clears it, unlike the
		// library.
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	public static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
