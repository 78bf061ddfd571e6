/*
 * Turns a push type and id into navigation inside the app. News, schedule and blog targets become
 * detail fragments, pushed through the current MainActivity's replace with the id and a from_push
 * flag in their arguments. Music, radio, photo, store and CLOUDPLAYER targets start separate
 * activities from the given activity. When MATConfig.payUser is false, gated types show a dialog
 * offering the member-join fragment instead. The fragment helpers cast ScreenManager's current
 * activity to MainActivity, so they rely on it being on top.
 */
package jp.valnovel.android.hsb.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.HashMap;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.activity.mediaplay.AblumDetailsActivity;
import jp.valnovel.android.hsb.activity.mediaplay.MRadioActivity;
import jp.valnovel.android.hsb.fragment.NewsDetailFragment;
import jp.valnovel.android.hsb.fragment.ScheduleDetailFragment;
import jp.valnovel.android.hsb.fragment.account.AccountMemberFragment;
import jp.valnovel.android.hsb.fragment.blog.BlogDetailFragment;
import jp.valnovel.android.hsb.net.DownloadTask;
import jp.valnovel.android.hsb.net.ResponseListener;
import jp.valnovel.android.hsb.util.ScreenManager;
import jp.valnovel.android.hsb.video.WebViewPlayerActivity;
import jp.valnovel.android.hsb.view.MATAlertDialog;
import jp.valnovel.android.ia.R;

/**
 * Opens the screen a push message points to.
 */
public class PushJump {
	/**
	 * Type codes carried in the push's type extra. The constructor's switch maps each code to a
	 * destination.
	 */
	public static final int NEWS = 1;
	public static final int SCHEDULE = 2;
	public static final int MUSIC = 3;
	public static final int RADIO = 4;
	public static final int CLOUDPLAYER = 5;
	public static final int BLOG = 6;
	public static final int MPHOTO = 7;
	public static final int STORE = 8;
	/**
	 * Argument key that is set to true on every detail fragment opened from a push.
	 */
	public static final String FROM_PUSH = "from_push";
	/**
	 * Activity given to the constructor. It is used to start activities, while the fragment jumps
	 * use ScreenManager's current activity instead.
	 */
	Activity activity;

	/**
	 * All work happens in the constructor, one jump per instance. SCHEDULE, MUSIC, RADIO, BLOG,
	 * MPHOTO and STORE open only for a paying user; others get the join dialog. Unknown types do
	 * nothing.
	 */
	public PushJump(Activity activity, int type, int id) {
		this.activity = activity;
		switch (type) {
		case NEWS:
			gotoNewsTop(id);
			break;
		case SCHEDULE:
			if (MATConfig.payUser) {
				gotoScheduleTop(id);
			}else
				showDialog();
			break;
		case MUSIC:
			if (MATConfig.payUser) {
				gotoMusicTop(id);
			}else
				showDialog();
			break;
		case RADIO:
			if (MATConfig.payUser) {
				gotoRadioTop();
			}else
				showDialog();
			break;
		case CLOUDPLAYER:
			PlayCloudPlayer(id);
			break;
		case BLOG:
			if (MATConfig.payUser) {
				gotoBlogDetail(id);
			} else
				showDialog();
			break;
		case MPHOTO:
			if (!MATConfig.payUser) {
				showDialog();
			} else {
				activity.startActivity(new Intent(activity, MPhotoActivity.class));
			}
			break;
		case STORE:
			if (!MATConfig.payUser) {
				showDialog();
			} else {
				activity.startActivity(new Intent(activity, StoreActivity.class));
			}
			break;
		default:
			break;
		}
	}

	public void showDialog() {
		// Takes the activity from ScreenManager and casts it to MainActivity. The first listener
		// pushes AccountMemberFragment and the second only dismisses the dialog.
		final MainActivity activity = (MainActivity) ScreenManager
				.getScreenManager().currentActivity();
		MATAlertDialog.showAlertDialog(activity, null,
				R.string.join_member_message, R.string.join_member_title,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Fragment fragment = new AccountMemberFragment();
						activity.replace(fragment);

					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * The numeric id is passed as a string extra named video_id.
	 */
	private void PlayCloudPlayer(int id) {
		Intent i = new Intent();
		i.setClass(activity, WebViewPlayerActivity.class);
		i.putExtra("video_id", String.valueOf(id));
		activity.startActivity(i);
	}

	/**
	 * Runs a DownloadTask on the shared BaseActivity thread pool. The task gets MATConfig.URL
	 * joined with the given path and the parameter map flattened into one string, and the listener
	 * is handed to it.
	 */
	public void getData(ResponseListener listener, String url,
			HashMap<String, String> paras, boolean isShowPrograssDialog) {
		DownloadTask task = new DownloadTask(activity, listener,
				isShowPrograssDialog);
		task.executeOnExecutor(BaseActivity.threadPool,
				new String[] { MATConfig.URL.concat(url),
						DownloadTask.mapParams2String(paras) });
	}

	/**
	 * The id goes into the arguments under the key id, together with the from_push flag.
	 */
	public void gotoNewsTop(int id) {
		MainActivity activity = (MainActivity) ScreenManager
				.getScreenManager().currentActivity();
		Bundle parasBundle = new Bundle();
		parasBundle.putInt("id", id);
		parasBundle.putBoolean(FROM_PUSH, true);
		NewsDetailFragment fragment = new NewsDetailFragment();
		fragment.setArguments(parasBundle);
		activity.replace(fragment);

	}

	/**
	 * The id is stored under scheduleId here, not id as for news and blog.
	 */
	public void gotoScheduleTop(int id) {
		MainActivity activity = (MainActivity) ScreenManager
				.getScreenManager().currentActivity();
		Bundle parasBundle = new Bundle();
		parasBundle.putInt("scheduleId", id);
		parasBundle.putBoolean(FROM_PUSH, true);
		ScheduleDetailFragment detailFragment = new ScheduleDetailFragment();
		detailFragment.setArguments(parasBundle);
		activity.replace(detailFragment);
	}

	/**
	 * The album id is sent as a string extra named albumId. The switch uses the right_in and keep
	 * animations.
	 */
	public void gotoMusicTop(int id) {
		Intent intent = new Intent(activity, AblumDetailsActivity.class);
		intent.putExtra("albumId", String.valueOf(id));
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.right_in,
				R.anim.keep);
	}

	/**
	 * Opens the radio screen; the push id is not used.
	 */
	public void gotoRadioTop() {
		Intent intent = new Intent(activity, MRadioActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.right_in,
				R.anim.keep);

	}

	/**
	 * Same argument layout as gotoNewsTop, but it pushes BlogDetailFragment.
	 */
	public void gotoBlogDetail(int id) {
		MainActivity activity = (MainActivity) ScreenManager
				.getScreenManager().currentActivity();
		BlogDetailFragment fragment = new BlogDetailFragment();
		Bundle parasBundle = new Bundle();
		parasBundle.putInt("id", id);
		parasBundle.putBoolean(FROM_PUSH, true);
		fragment.setArguments(parasBundle);
		activity.replace(fragment);
	}

}
