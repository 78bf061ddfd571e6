/*
 * Restarts the app from its launcher screen when an activity is being rebuilt from a saved state
 * marked for release. When the method returns true, the caller must stop its own setup, because
 * the activity is already finishing.
 */
package jp.valnovel.android.hsb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.valnovel.android.hsb.activity.StartActivity;

/**
 * Detects an activity recreated after the process was killed and restarts the app at StartActivity.
 */
public class CheckReleased {

	/**
	 * True when the saved state carries status=release_app; the activity is then finished and
	 * StartActivity started in a fresh task.
	 */
	public static boolean checkReleased(Activity activity, Bundle savedInstanceState) {
		// A fresh launch passes a null bundle, and any other status means normal recreation; both
		// leave the activity running.
		if (savedInstanceState == null || !"release_app".equals(savedInstanceState.getString("status"))) {
			return false;
		}
		Intent intent = new Intent(activity, StartActivity.class);
		// CLEAR_TASK only works together with NEW_TASK; with both set, every activity of the old
		// task is dropped and StartActivity is left alone.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
		return true;
	}
}
