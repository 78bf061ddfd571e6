/*
 * Receives Google Cloud Messaging intents on the service's worker thread and only logs send-error
 * and deleted notices. For an ordinary message it drops a push whose push_id equals the last one
 * stored. For a new push it broadcasts the extras locally when the app's process is in the
 * foreground and the screen is unlocked, and in every case posts a notification that opens
 * PushCacheActivity with those extras. Two integers in DataStoreUtil carry state between calls:
 * the last handled push id and a running notification id.
 */
package jp.valnovel.android.hsb;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.IntentService;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.List;

import jp.valnovel.android.hsb.activity.PushCacheActivity;
import jp.valnovel.android.hsb.util.DataStoreUtil;
import jp.valnovel.android.hsb.util.MATLog;
import jp.valnovel.android.ia.R;

public class GCMIntentService extends IntentService {

	/**
	 * Shared template whose extras are replaced on each push; a copy is what gets sent, so reusing
	 * the template later leaves the sent intent unchanged.
	 */
	private static final Intent mPushBroadcast = new Intent(GCMIntentService.PUSH);

	public static final String PUSH = "com.valnovel.android.GCMIntentService.PUSH";

	public GCMIntentService() {
		super("hsb");
	}

	// 自定义push操作
	private void showNotification(Context context, Intent intent,
	String ticker, String title, String msg) {
		Notification notification = new Notification(
				R.drawable.ic_launcher_new, ticker,
				System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// notification sound taken from a raw resource of this package
		notification.sound = Uri
				.parse("android.resource://" + getPackageName()
				+ "/2131034134");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// One stored counter serves as both the PendingIntent request code and the notification
		// id, so pushes don't overwrite each other's extras or replace each other's notification;
		// it starts at 0 when nothing is stored.
		int gcmId = DataStoreUtil.getInstance(context).getIntFromDb(
		"gcmid", 0);
		PendingIntent pi = PendingIntent.getActivity(context, gcmId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, msg, pi);

		((NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE))
				.notify(gcmId, notification);
		// A stored value of 5 gives id 5 and then writes 6 for the next push.
		DataStoreUtil.getInstance(context).writeIntToDb("gcmid",
				gcmId + 1);
	}

	public static final String LAST_ID = "last_id";

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		// Empty extras skip all handling but still reach the wakeful completion below.
		if (!extras.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				MATLog.d(Valnovel_Test_P2.TAG, "Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				MATLog.d(Valnovel_Test_P2.TAG, "Deleted messages on server: "
						+ extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				String message = extras.getString("msg");
				int lastId = DataStoreUtil.getInstance(getApplicationContext())
						.getIntFromDb(LAST_ID, -1);
				// push_id arrives as a string; a missing or non-numeric value makes parseInt
				// throw.
				int pushId = Integer.parseInt(extras.getString("push_id"));
				// A push whose id equals the stored last id (-1 when none is stored) gets neither
				// a broadcast nor a notification.
				if (pushId != lastId) {
					boolean ifForeground = isAppOnForeground(getApplicationContext());
					KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
			
					boolean ifLockScreen = km.inKeyguardRestrictedInputMode();	
					// Only a visible, unlocked app gets the in-app broadcast; the notification
					// below is posted either way.
					if (ifForeground && !ifLockScreen) {
						mPushBroadcast.replaceExtras(extras);
						LocalBroadcastManager.getInstance(this).sendBroadcast(
								new Intent(mPushBroadcast));
					}
						Intent cacheIntent = new Intent(this,
								PushCacheActivity.class);
						cacheIntent.putExtras(extras);
						showNotification(getApplicationContext(), cacheIntent, "",
								"", message);
						// The id is recorded only after posting, so a repeat of this push is
						// skipped.
						DataStoreUtil.getInstance(getApplicationContext())
								.writeIntToDb(LAST_ID, pushId);

				}
			}
		}
	
		// Runs after every branch, including empty extras and duplicate pushes.
		GCMBroadcastReceiver.completeWakefulIntent(intent);
	}
	
	// 判断应用程序是否在前台
		public static boolean isAppOnForeground(Context context) {
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningAppProcessInfo> runningProcesses = activityManager
					.getRunningAppProcesses();
			// A null process list is reported as not in the foreground.
			if (runningProcesses != null) {
				String packageName = context.getPackageName();
				MATLog.d(Valnovel_Test_P2.TAG, "pakageName = " + packageName);
				MATLog.d(Valnovel_Test_P2.TAG, "》》》》正在运行程序：");
				for (RunningAppProcessInfo processInfo : runningProcesses) {
					MATLog.d(Valnovel_Test_P2.TAG, "程序名字 ："+processInfo.processName);
					// Only a process named exactly like the package counts, and it must also have
					// foreground importance.
					if (processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
							&& processInfo.processName.equals(packageName)) {
						return true;
					}
				}
			}
			return false;
		}

}
