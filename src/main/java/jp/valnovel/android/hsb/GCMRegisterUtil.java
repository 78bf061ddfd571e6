/*
 * Gathers the push setup steps an activity needs, all run against the activity passed to the
 * constructor: a Play services check that may show a dialog to fix the problem, a read of the
 * stored registration id, and a registration that runs on its own thread.
 */
package jp.valnovel.android.hsb;

import android.app.Activity;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import jp.valnovel.android.hsb.util.MATLog;

/**
 * Push registration: checks Play services and registers this device for MATConfig.SENDER_ID. The
 * id is kept by the push service's registration store.
 */
public class GCMRegisterUtil {

	/**
	 * Request code handed to the error dialog, so that its result comes back to the activity's
	 * onActivityResult.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	private Activity activity;

	public GCMRegisterUtil(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Returns true only when Play services is ready. On a recoverable error it also shows the
	 * dialog but still returns false, so registration should be skipped this time.
	 */
	public boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			return false;
		}
		return true;
	}

	/**
	 * The stored registration id, or "" when the device has none yet.
	 */
	public String getRegistrationId() {
		return GCMRegistrar.getRegistrationId(activity);
	}

	public void registerInBackground() {
		// register blocks on the network, so it runs on a plain thread; the new id is only logged
		// and is not returned to the caller.
		new Thread() {
			@Override
			public void run() {
				try {
					String regid = GoogleCloudMessaging.getInstance(activity).register(MATConfig.SENDER_ID);
					MATLog.i(Valnovel_Test_P2.TAG, "registered: " + regid);
				} catch (IOException e) {
					MATLog.e(Valnovel_Test_P2.TAG, e.toString());
				}
			}
		}.start();
	}
}
