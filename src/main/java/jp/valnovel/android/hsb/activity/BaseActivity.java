/*
 * Common base for the app's screens: each one is pushed on ScreenManager in onCreate and popped in
 * onDestroy. It keeps a "home_click" flag in DataStoreUtil, creates MyFacebook on first use and
 * forwards lifecycle calls to it once created, and runs DownloadTask requests on one static
 * four-thread pool. It also hides the soft keyboard when a tap lands outside the focused EditText.
 * The volume keys adjust the music stream and then announce the change with a local
 * "volume_notify" broadcast.
 */
package jp.valnovel.android.hsb.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import jp.valnovel.android.hsb.CheckReleased;
import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.Valnovel_Test_P2;
import jp.valnovel.android.hsb.activity.mediaplay.AblumDetailsActivity;
import jp.valnovel.android.hsb.activity.mediaplay.AblumListActivity;
import jp.valnovel.android.hsb.activity.mediaplay.ArtistRecommendActivity;
import jp.valnovel.android.hsb.activity.mediaplay.MyPlayListActivity;
import jp.valnovel.android.hsb.activity.mediaplay.PlayerActivity;
import jp.valnovel.android.hsb.api.Playlist;
import jp.valnovel.android.hsb.net.DownloadTask;
import jp.valnovel.android.hsb.net.ResponseListener;
import jp.valnovel.android.hsb.util.DataStoreUtil;
import jp.valnovel.android.hsb.util.MATHelper;
import jp.valnovel.android.hsb.util.MATLog;
import jp.valnovel.android.hsb.util.MyFacebook;
import jp.valnovel.android.hsb.util.ScreenManager;
import jp.valnovel.android.hsb.util.ThemeHelper;

public class BaseActivity extends FragmentActivity {
	
	public ThemeHelper getThemeHelper() {
		return ThemeHelper.getInstance();
	}

	/**
	 * Core and maximum sizes are equal, so the pool has a fixed size of four threads.
	 */
	private static final int CORE_POOL_SIZE = 4;
	private static final int MAXIMUM_POOL_SIZE = 4;
	private static final int KEEP_ALIVE = 1;

	/**
	 * The queue is unbounded, so extra tasks wait in it instead of creating threads. It never
	 * fills, so the discard-oldest handler acts only after the pool is shut down, and then the
	 * task is dropped without an error.
	 */
	private static final BlockingQueue<Runnable> sWorkQueue =
			new LinkedBlockingQueue<Runnable>();

	private static final RejectedExecutionHandler rhandler = new ThreadPoolExecutor.DiscardOldestPolicy();

	/**
	 * The pool is static, so it is shared by every activity, and its tasks are not tied to the
	 * activity that started them.
	 */
	public static final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(
			CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
			TimeUnit.SECONDS, sWorkQueue, rhandler );

	protected MyFacebook facebook;
	public DisplayMetrics dm = new DisplayMetrics();
	/**
	 * Nothing in this class changes this flag, so it stays false unless a subclass sets it.
	 */
	protected boolean isInNearlyMode = false;

	public boolean isInNearlyMode() {
		return isInNearlyMode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered before checkReleased, so the activity is on the stack whichever way that
		// check goes. The display metrics in dm are filled only when it returns false; when it
		// returns true the app restarts, and the saved screens are not restored.
		ScreenManager.getScreenManager().pushActivity(this);
		if (!CheckReleased.checkReleased(this, savedInstanceState)) {
			super.onCreate(savedInstanceState);
			getWindowManager().getDefaultDisplay().getMetrics(dm);
		} else {
			super.onCreate(null);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Every saved state carries this marker, and onCreate hands the restored bundle to
		// CheckReleased.checkReleased.
		outState.putString("status", "release_app");
	}

	/**
	 * The Facebook helper is made on first use by share_msg, fetch_fb_email or facebookLogout.
	 * onStart, onStop and onActivityResult forward to it only once it exists.
	 */
	protected void initFacebook() {
		facebook = new MyFacebook(this);
	}
	public void share_msg(final HashMap<String, String> params) {
		if (facebook == null)
			initFacebook();
		facebook.fb_shareMsg(params);
	}
	public void fetch_fb_email(MyFacebook.UserInfoCallback callback) {
		if (facebook == null)
			initFacebook();
		facebook.fb_getEmail(callback);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (facebook != null)
			facebook.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (facebook != null)
			facebook.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (facebook != null)
			facebook.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Made when the activity object is created on the main thread, so runnables posted to it run
	 * on the UI thread.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onResume() {
		DataStoreUtil.getInstance(this).setDataBooleanDb("home_click", false);
		MATLog.i(Valnovel_Test_P2.TAG, "on resume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Pausing sets the flag to true and resuming sets it to false. When moving from screen A
		// to screen B, A's pause runs before B's resume, so the flag stays true only when no
		// BaseActivity comes to the foreground.
		DataStoreUtil.getInstance(this).setDataBooleanDb("home_click", true);
		MATLog.i(Valnovel_Test_P2.TAG, "maybe home_click");
		super.onPause();
	}

	public void facebookLogout() {
		if (facebook == null)
			initFacebook();
		facebook.onClickLogout();
	}

	public Handler getHandler(){
		return handler;
	}

	/**
	 * This is the platform FragmentManager, not the support one that BackBaseActivity uses. It is
	 * looked up once and then cached.
	 */
	protected FragmentManager mFragmentManager = null;

	public FragmentManager getMemFragmentManager()
	{
		if (mFragmentManager == null)
			mFragmentManager = getFragmentManager();
		return mFragmentManager;
	}

	public void exitApplication() {
		MATHelper.exitApplication(this);
	}

	/**
	 * The request URL is MATConfig.URL followed by url, with params serialised as the second
	 * argument. This variant always shows progress and lets the caller choose error dialogs. The
	 * getData overloads show progress by default or take prog, and postData also switches the task
	 * to POST.
	 */
	public void getData2(ResponseListener listener, String url, 
			HashMap<String, String> params, boolean showErrorDialog) {
		DownloadTask download = new DownloadTask(this, listener, true, showErrorDialog);
		download.executeOnExecutor(threadPool, new String[]{MATConfig.URL + url, DownloadTask.mapParams2String(params)});
	}
	public void getData(ResponseListener listener, String url, 
			HashMap<String, String> params) {
		DownloadTask download = new DownloadTask(this, listener, true);
		download.executeOnExecutor(threadPool, new String[]{MATConfig.URL + url, DownloadTask.mapParams2String(params)});
	}
	
	public void getData(ResponseListener listener, String url, 
			HashMap<String, String> params, boolean prog) {
		DownloadTask download = new DownloadTask(this, listener, prog);
		download.executeOnExecutor(threadPool, new String[]{MATConfig.URL + url, DownloadTask.mapParams2String(params)});
	}
	
	public void postData(ResponseListener listener, String url, 
			HashMap<String, String> params) {
		DownloadTask download = new DownloadTask(this, listener, true);
		download.setPost(true);
		download.executeOnExecutor(threadPool, new String[]{MATConfig.URL + url, DownloadTask.mapParams2String(params)});
	}
	
	public void postData(ResponseListener listener, String url, 
			HashMap<String, String> params, boolean prog) {
		DownloadTask download = new DownloadTask(this, listener, prog);
		download.setPost(true);
		download.executeOnExecutor(threadPool, new String[]{MATConfig.URL + url, DownloadTask.mapParams2String(params)});
	}

	@Override
	protected void onDestroy() {
		// cleanViews is a hook that runs before the activity leaves ScreenManager and before the
		// framework tears it down.
		cleanViews();
		ScreenManager.getScreenManager().popActivity(this);
		super.onDestroy();
	}

	protected void cleanViews() {

	}

	//Opens the player, or the album list when nothing is queued
	public void dealRightClicked() {
		// A non-empty playlist opens the player with a null playlist argument. Otherwise the album
		// list opens, unless the top screen in ScreenManager is already one of the four music
		// screens below, so that screen is not stacked again.
		Playlist playList = Valnovel_Test_P2.getInstance().getPlayerEngineInterface().getPlaylist();
		if (playList != null && !playList.isEmpty())
			PlayerActivity.launch(BaseActivity.this, null);
		else{
			Activity curActivity = ScreenManager.getScreenManager().currentActivity();
			if(!(curActivity instanceof AblumListActivity) &&
					!(curActivity instanceof AblumDetailsActivity) &&
					!(curActivity instanceof MyPlayListActivity) &&
					!(curActivity instanceof ArtistRecommendActivity)){
				Intent intent=new Intent(this, AblumListActivity.class);
				startActivity(intent);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a finger lift is checked, and the event is always passed on to super whatever
		// happens.
		if(ev.getAction()==MotionEvent.ACTION_UP) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the tap falls outside it. For an
	 * EditText at (100,200) with size 300x50, a tap at (250,220) is inside and returns false,
	 * while a tap at (250,260) returns true. The bounds are strict, so a tap exactly on an edge
	 * counts as outside.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int bottom = leftTop[1] + v.getHeight();
			int right = leftTop[0] + v.getWidth();
			int x = (int) event.getX();
			int y = (int) event.getY();

			if (x > leftTop[0] && x < right && y > leftTop[1] && y < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private void hideSoftInput(View v) {
		if (v != null) {
			InputMethodManager im = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
			// HIDE_NOT_ALWAYS leaves open a keyboard that the user forced open.
			im.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * The volume keys change the music volume here and are consumed; other keys go to
	 * super.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode){
			case KeyEvent.KEYCODE_VOLUME_UP:setVolume(true);return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:setVolume(false);return true;
			default:break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The music stream moves by one step with audible feedback. The new level is stored in
	 * PlayerActivity.currentVolume before the broadcast, which has no extras, so receivers must
	 * read that field to see the change.
	 */
	private void setVolume(boolean up) {
		Intent mVolumeBroadcast = new Intent("volume_notify");
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (up){
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
		} else {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
		}
		PlayerActivity.currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		LocalBroadcastManager.getInstance(this).sendBroadcast(mVolumeBroadcast);
	}
}
