/*
 * Forwards every incoming push intent to GCMIntentService under a wake lock, so the device stays
 * awake until the service has handled it.
 */
package jp.valnovel.android.hsb;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM messages and hands them to GCMIntentService while holding a wake lock, which the
 * service releases with completeWakefulIntent.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Retargeting the same intent keeps all the message extras for the service.
		intent.setComponent(new ComponentName(context, GCMIntentService.class));
		startWakefulService(context, intent);
		// RESULT_OK marks the ordered broadcast as handled.
		setResultCode(Activity.RESULT_OK);
	}
}
