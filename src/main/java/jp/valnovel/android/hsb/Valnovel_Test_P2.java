/*
 * Application subclass that sets up process-wide state at startup and stands between the UI and
 * the playback service. onCreate stores the instance, installs a crash handler that restarts the
 * app, restores saved equalizer settings, configures the image loader, and copies resource
 * settings into static configuration. Callers drive playback through the proxy returned by
 * getPlayerEngineInterface. The proxy forwards each call to mServicePlayerEngine once
 * setConcretePlayerEngine has supplied one. Before that, it starts PlayerService with an action
 * string, or does nothing for calls that have no action. The playlist, listener, equalizer and
 * current MediaPlayer held here are shared with the rest of the app through plain getters and
 * setters.
 */
package jp.valnovel.android.hsb;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.preference.PreferenceManager;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.lang.Thread.UncaughtExceptionHandler;
import java.util.Calendar;

import jp.valnovel.android.hsb.activity.StartActivity;
import jp.valnovel.android.hsb.api.Playlist;
import jp.valnovel.android.hsb.fragment.MainFragment;
import jp.valnovel.android.hsb.media.LRUCache;
import jp.valnovel.android.hsb.media.PlayerEngine;
import jp.valnovel.android.hsb.media.PlayerEngineListener;
import jp.valnovel.android.hsb.media.PlayerListListener;
import jp.valnovel.android.hsb.media.effect.EffectorManager;
import jp.valnovel.android.hsb.service.PlayerService;
import jp.valnovel.android.hsb.skinfactory.PlayerSkinFactory;
import jp.valnovel.android.hsb.util.HSBSoundPool;
import jp.valnovel.android.hsb.util.MATLog;
import jp.valnovel.android.hsb.util.ScreenManager;
import jp.valnovel.android.hsb.util.ThemeHelper;
import jp.valnovel.android.ia.R;

public class Valnovel_Test_P2 extends Application {
	/**
	 * メッセージ：クリック
	 */
	public static final int MESSAGE_CLICK = 1;
	/**
	 * Assigned in onCreate, so getInstance returns null if it is called before the Application has
	 * been created.
	 */
	private static Valnovel_Test_P2 instance;
	
	/**
	 * Built by setExceptionRestart and fired by restartHandler through an alarm to relaunch
	 * StartActivity.
	 */
	PendingIntent restartIntent;
	
	/**
	 * ログ用のタグ
	 */
	public static String TAG = "Valnovel";
	
	/**
	 * トラックのキャッシュ
	 */
	private LRUCache<String, String> trackCache;
	public LRUCache<String, String> getTrackCache() {
		return trackCache;
	}

	private Visualizer mVisualizer;

	public Visualizer getmVisualizer() {
		return mVisualizer;
	}

	public void setmVisualizer(Visualizer mVisualizer) {
		this.mVisualizer = mVisualizer;
	}

	/**
	 * アプリケーションのインスタンスを取得する。
	 * 
	 * @return アプリケーションのインスタンス
	 */
	public static Valnovel_Test_P2 getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		
		super.onCreate();
		instance = this;
		
		if(MATConfig.ALLOW_CACHE) {
			// Capacity of five entries. When ALLOW_CACHE is false, trackCache stays null and
			// getTrackCache returns null.
			trackCache = new LRUCache<String, String>(5);
		}
		// The crash handler is installed before the remaining steps, so an exception later in
		// onCreate also goes through the restart path.
		setExceptionRestart();
		// Only loads mEqualizerSettings here; the settings reach an Equalizer when
		// updateEqualizerSettings is called with a running one set.
		restoreEqualizerSettings();
		
		StorageUtils.getCacheDirectory(getApplicationContext());
		
		// Three loader threads at just below normal priority. LIFO order serves the newest request
		// first. Caches are capped at 2 MB in memory and 50 MB on disk, with disk files named by
		// hash code.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
			.threadPoolSize(3)
			.threadPriority(Thread.NORM_PRIORITY - 1)
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.denyCacheImageMultipleSizesInMemory()
			.memoryCacheSize(2 * 1024 * 1024)
			.discCacheSize(50 * 1024 * 1024)
			.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
			.imageDownloader(new BaseImageDownloader(getApplicationContext()))
			.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
			.writeDebugLogs()
			.build();
		ImageLoader.getInstance().init(config);
		// Runs after init, so the image loader's own log output is switched off.
		L.disableLogging();
		initAppConfig();
		HSBSoundPool.INSTANCE.init(this);
	}
	
	/**
	 * 設定値からスキンカラー、テーマを読み込む
	 */
	private void initAppConfig() {
		Resources res = getResources();
		MATConfig.APP_URL = res.getString(R.string.app_url);

		// Push通知用 SenderID取得
		MATConfig.SENDER_ID = res.getString(R.string.sender_id);
		// SKU設定
		MATConfig.SKU_INFINITE_GAS = res.getString(R.string.sku_infinite_gas);

		// スキンカラーをEnumに変換してセットする
		PlayerSkinFactory.SkinColor skinColorEnum =
			Enum.valueOf(PlayerSkinFactory.SkinColor.class,
						 res.getString(R.string.skin_color).toUpperCase().trim());
		PlayerSkinFactory.currentColor = skinColorEnum;
		
		// アプリ全体のデフォルトテーマ
		ThemeHelper.ThemeColor themeColor =
			Enum.valueOf(ThemeHelper.ThemeColor.class,
						res.getString(R.string.theme_color).toUpperCase().trim());
		ThemeHelper.getInstance().setCurThemeId(themeColor);
		
		MainFragment.initMainFoundationIconList
			(res.getStringArray(R.array.foundation_icon_list));
		
		// ShortcutIconの位置をEnumに変換してセットする
		MainFragment.IconOrientation iconOrientation =
			Enum.valueOf(MainFragment.IconOrientation.class,
						 res.getString(R.string.icon_orientation).toUpperCase().trim());
		MainFragment.receiveLunchMode(iconOrientation);
	}
	
	/**
	 * アプリのインテントが保有しているプレイリストの情報を保持する変数
	 */
	private Playlist mPlaylist;
	
	/**
	 * 再生エンジンを呼び出し側へ渡すためのオブジェクト。PlayerService内へ引き継がれる。
	 */
	private PlayerEngine mIntentPlayerEngine;
	
	/**
	 * PlayerEngineListenerを一時的に保持するためのオブジェクト。PlayerService内へ引き継がれる。
	 */
	private PlayerEngineListener mPlayerEngineListener;
	
	/**
	 * 再生エンジンのオブジェクト。IntentPlayerEngineから呼び出される。
	 */
	public PlayerEngine mServicePlayerEngine;
	
	/**
	 * 既存の再生中トラック(MediaPlayer)をキャッシュするための変数
	 */
	private MediaPlayer mCurrentMedia;
	public void setMyCurrentMedia(MediaPlayer mCurrentMedia){
		this.mCurrentMedia = mCurrentMedia;
	}
	public MediaPlayer getmCurrentMedia(){
		return this.mCurrentMedia;
	}
	
	public void setConcretePlayerEngine(PlayerEngine engine){
		mServicePlayerEngine = engine;
	}
	
	public PlayerEngineListener fetchPlayerEngineListener(){
		return mPlayerEngineListener;
	}
	public Playlist fetchPlaylist(){
		return mPlaylist;
	}
	public PlayerEngine getPlayerEngineInterface() {
		// Created lazily once, so every caller shares the same proxy and the state it reads from
		// this Application.
		if (mIntentPlayerEngine == null) {
			mIntentPlayerEngine = new IntentPlayerEngine();
		}
		return mIntentPlayerEngine;
	}
	
	/**
	 * パブリックなPlayerEngineListenerを登録する
	 */
	public void setPlayerEngineListener(
			PlayerEngineListener playerEngineListener){
		// Goes through the proxy, which stores the listener and may start PlayerService with the
		// bind_listener action.
		getPlayerEngineInterface().setListener(playerEngineListener);
	}

	/**
	 * Proxy engine that reads and writes the Application's fields. Calls reach
	 * mServicePlayerEngine when it is set. Without it, play, next and prev start PlayerService,
	 * and pause, skipTo, forward, rewind and prevList do nothing.
	 */
	private class IntentPlayerEngine implements PlayerEngine {

		//
		// PlayerEngine Implementation
		//
		@Override
		public Playlist getPlaylist() {
			return mPlaylist;
		}

		@Override
		public boolean isPlaying() {
			// Reports false while no service engine has been registered.
			return mServicePlayerEngine == null ? false : mServicePlayerEngine
					.isPlaying();
		}

		@Override
		public void next() {
			if (mServicePlayerEngine != null) {
				playlistCheck();
				mServicePlayerEngine.next();
			} else {
				// With no service engine yet, the request goes to PlayerService as the "next"
				// action.
				startAction("next");
			}
		}

		@Override
		public void openPlaylist(Playlist playlist) {
			// The playlist is kept here even without a service engine, so playlistCheck can hand
			// it over later.
			mPlaylist = playlist;
			if (mServicePlayerEngine != null) {
				mServicePlayerEngine.openPlaylist(playlist);
			}
		}

		@Override
		public void pause() {
			if (mServicePlayerEngine != null) {
				mServicePlayerEngine.pause();
			}
		}

		@Override
		public void play(boolean playBeginSound) {
			if (mServicePlayerEngine != null) {
				playlistCheck();
				mServicePlayerEngine.play(playBeginSound);
			} else {
				startAction("play", playBeginSound);
			}
		}

		@Override
		public void prev() {
			if (mServicePlayerEngine != null) {
				playlistCheck();
				mServicePlayerEngine.prev();
			} else {
				startAction("prev");
			}
		}

		@Override
		public void setListener(PlayerEngineListener playerEngineListener) {
			mPlayerEngineListener = playerEngineListener;
			// bind_listener is sent whenever either value is non-null. Only clearing the listener
			// while no service engine exists skips starting the service.
			if (mServicePlayerEngine != null || mPlayerEngineListener != null) {
				startAction("bind_listener");
			}
		}

		@Override
		public void skipTo(int index) {
			if (mServicePlayerEngine != null) {
				mServicePlayerEngine.skipTo(index);
			}
		}

		@Override
		public void stop() {
			// Unlike the other controls, stop always goes to PlayerService as an intent, even when
			// a service engine is registered.
			startAction("stop");
		}
	    
		
	    /**
	     * PlayerServiceを起動する
	     * @param action
	     */
		private void startAction(String action) {
			Intent it = new Intent(Valnovel_Test_P2.this, PlayerService.class);
			it.setAction(action);
			startService(it);
		}

		private void startAction(String action, boolean playBeginSound) {
			Intent it = new Intent(Valnovel_Test_P2.this, PlayerService.class);
			it.setAction(action);
			// The flag travels to the service as an extra under the key "playBeginSound".
			it.putExtra("playBeginSound", playBeginSound);
			startService(it);
		}

		/**
		 * PlayerServiceの再生エンジンへアプリのインテントから保持するプレイリストを引き継ぐ
		 */
		private void playlistCheck() {
			// The stored playlist is handed over only when the service engine has none, so an
			// existing service playlist is never replaced.
			if (mServicePlayerEngine != null
					&& mServicePlayerEngine.getPlaylist() == null
					&& mPlaylist != null) {
				mServicePlayerEngine.openPlaylist(mPlaylist);
			}
		}

		/**
		 * 繰り返し・リピート等の再生モードを現在のプレイリストに設定する
		 * @param aMode
		 */
		@Override
		public void setPlaybackMode(Playlist.PlaylistPlaybackMode aMode) {
			// Without a playlist the mode is dropped, and getPlaybackMode then reports NORMAL.
			if (mPlaylist != null) {
				mPlaylist.setPlaylistPlaybackMode(aMode);
			}
		}

		/**
		 * 再生モードを取得する
		 * @return プレイリストの再生モード
		 */
		@Override
		public Playlist.PlaylistPlaybackMode getPlaybackMode() {
			return mPlaylist == null ? Playlist.PlaylistPlaybackMode.NORMAL : mPlaylist.getPlaylistPlaybackMode();
		}

		/**
		 * 前方向にシークする
		 * @param milsec
		 */
		@Override
		public void forward(int milsec) {
			if (mServicePlayerEngine != null) {
				mServicePlayerEngine.forward(milsec);
			}
		}

		/**
		 * 逆方向にシークする
		 * @param milsec
		 */
		@Override
		public void rewind(int milsec) {
			if (mServicePlayerEngine != null) {
				mServicePlayerEngine.rewind(milsec);
			}
		}

		@Override
		public void prevList() {
			if (mServicePlayerEngine != null) {
				mServicePlayerEngine.prevList();
			}
		}

		/**
		 * プレイヤーの再生が停止されているかを判定する
		 */
		@Override
		public boolean isStop() {
			// Treats a missing service engine as stopped; otherwise the engine decides.
			return !(mServicePlayerEngine != null) || mServicePlayerEngine.isStop();
		}

		/**
		 * 再生中の位置を返す。
		 * @return 現在の再生位置
		 */
		@Override
		public int getCurrentPosition() {
			return (mServicePlayerEngine != null) ? mServicePlayerEngine.getCurrentPosition()
					: 0;
		}

		/**
		 * プレイヤーの再生が一時停止されているかを判定する。
		 */
		@Override
		public boolean isPause() {
			return (mServicePlayerEngine == null) ? false
					: mServicePlayerEngine.isPause();
		}
	}

	//////////////////////////////////////////////////////////////////
	// エフェクタ関係の設定を保持
	//////////////////////////////////////////////////////////////////
	private EffectorManager mEffectorManager;
	/**
	 * Holds whatever setEqualizerPreset last stored, and starts at -2 until it is set.
	 */
	private short mEqualizerPreset = -2;

	public EffectorManager getMyEffectorManager() {
		return this.mEffectorManager;
	}

	public void setMyEffectorManager(EffectorManager mEffectorManager) {
		this.mEffectorManager = mEffectorManager;
	}

	private Equalizer mEqualizer;
    
	/**
	 * イコライザオブジェクトをセットする。
	 * @param eq
	 */
	public void setMyEqualizer(final Equalizer eq) {
		mEqualizer = eq;
	}
	/**
	 * イコライザオブジェクトを取得する。
	 */
	public Equalizer getMyEqualizer() {
		return this.mEqualizer;
	}
	
	
	public Equalizer.Settings getEqualizerSettigns() {
		return mEqualizerSettings;
	}
	private Equalizer.Settings mEqualizerSettings;
	public void updateEqualizerSettings(Equalizer.Settings settings) {
		// Applies the settings to the live equalizer only if it responds. The settings are stored
		// and persisted even when no equalizer is running.
		if (isEqualizerRunning()) {
			try {
				mEqualizer.setProperties(settings);
			} catch (final UnsupportedOperationException e) {
				// UnsupportedOperation になることがあるため無視する。
			}
		}

		mEqualizerSettings = settings;
		storeEqualizerSettings(mEqualizerSettings);
	}
	private void storeEqualizerSettings(Equalizer.Settings equalizerSettings) {
		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		Editor editor = sp.edit();
		// Saved as the text form of Equalizer.Settings, which restoreEqualizerSettings parses back
		// with the String constructor.
		editor.putString("equalizer", equalizerSettings.toString());
		editor.apply();
	}

	private void restoreEqualizerSettings() {
		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);

		final String settings = sp.getString("equalizer", null);
		// A missing or empty entry leaves mEqualizerSettings null.
		if (settings != null && settings.length() > 0) {
			mEqualizerSettings = new Equalizer.Settings(settings);
		}
	}
	
	/**
	 * イコラライザーの動作を確認
	 * @return mEqualizerの動作状態
	 */
	public boolean isEqualizerRunning(){
		// An equalizer counts as running only if it is set and getProperties returns without a
		// RuntimeException.
		boolean result = true;
		
		if(mEqualizer != null){
			try{
				mEqualizer.getProperties();
			} catch (RuntimeException e){
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}
	
    public void setEqualizerPreset(final short preset) {
        mEqualizerPreset = preset;
    }

    public short getEqualizerPreset() {
        return mEqualizerPreset;
    }
    
    /////////////////////////////////////////////////////////////////////////////////
    // キュー系
    //////////////////////////////////////////////////////////////////////////////
    private PlayerListListener mPlayerListListener;
	public PlayerListListener getmPlayerListListener() {
		return mPlayerListListener;
	}

	public void setmPlayerListListener(PlayerListListener mPlayerListListener) {
		this.mPlayerListListener = mPlayerListListener;
	}
    
    //################################################################################
    // Trash handler
    //################################################################################
	/**
	 * アプリで発生した例外のうち、キャッチされなかった例外をUncaughtExceptionHandlerの実装クラスで処理する。
	 * 一度アプリ終了させた後に再起動をする。
	 */
	public UncaughtExceptionHandler restartHandler = new UncaughtExceptionHandler(){
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
        	// uncaughtExceptionがcallされたらlogcatに表示する
        	MATLog.e(TAG, ex.toString());
        	
        	// Clears the stored playlist, and the service engine's playlist too when one is
        	// registered.
        	getPlayerEngineInterface().openPlaylist(null);

			// 表示中の通知を消す
			final NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			// Cancels the notification posted under this id so it does not remain after the
			// process exits.
			notificationManager.cancel(667667);
		    
        	// 全Activityの終了
        	ScreenManager.getScreenManager().popAllActivity();
        	
        	// 100ms後に再起動させる。
        	Calendar mCalendar = Calendar.getInstance();		
        	mCalendar.setTimeInMillis(System.currentTimeMillis());
        	mCalendar.add(Calendar.MILLISECOND, 100);		
        	AlarmManager mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        	mAlarmManager.set(AlarmManager.RTC_WAKEUP, mCalendar.getTimeInMillis(),restartIntent); 

        	System.exit(0);
        }
    };
	/*
	 * 例外発生時に再起動するためのPendingIntentを用意し、
	 * キャッチされなかった例外の処理をrestartHandlerに任せる。
	 */
	private void setExceptionRestart(){
    	Intent restartIntent = new Intent();
    	restartIntent.setClass(getApplicationContext(), StartActivity.class);
    	// 例外発生時の再起動
    	this.restartIntent = PendingIntent.getActivity(getApplicationContext(), 0, restartIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    	Thread.setDefaultUncaughtExceptionHandler(restartHandler);  
	}

	@Override
    public void onLowMemory() {
		MATLog.d(TAG, "onLowMemory()");
		super.onLowMemory();
		// Only asks the VM to collect garbage; the request may be ignored.
		System.gc();
	}
}
