// Stands in for Google Play services' GooglePlayServicesUtil: the stand-in services are there
// unless a test says otherwise.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

	/** What the services answer; a test may set another code for a while. */
	public static int available = ConnectionResult.SUCCESS;

	public static int isGooglePlayServicesAvailable(Context context) {
		return available;
	}

	public static boolean isUserRecoverableError(int errorCode) {
		// Always false, though Play services counts SERVICE_VERSION_UPDATE_REQUIRED as
		// recoverable.
		return false;
	}

	/** As in Play services, there is no dialog for a code with nothing to resolve. */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return errorCode == ConnectionResult.SUCCESS ? null
				: new AlertDialog.Builder(activity).setMessage("Update Google Play services").create();
	}
}
