/*
 * Owns one MediaPlayer-based engine for the service's lifetime. onCreate builds it, gives it the
 * app's listener and playlist, and registers it with Valnovel_Test_P2; onDestroy stops it and
 * clears that registration. Start intents drive it by action name. The inner engine keeps at most
 * one MediaPlayer and one Equalizer open, publishes both to Valnovel_Test_P2 and clears them on
 * stop. Every track change goes through openTrack, which releases the old player before preparing
 * the new one asynchronously. Playback starts in onPrepared, and completion or errors move on
 * through the list or stop.
 */
package jp.valnovel.android.hsb.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.IBinder;

import java.io.IOException;

import jp.valnovel.android.hsb.Valnovel_Test_P2;
import jp.valnovel.android.hsb.api.PlayTrack;
import jp.valnovel.android.hsb.api.Playlist;
import jp.valnovel.android.hsb.media.PlayerEngine;
import jp.valnovel.android.hsb.media.PlayerEngineListener;
import jp.valnovel.android.hsb.util.HSBSoundPool;
import jp.valnovel.android.hsb.util.MATLog;

/**
 * Runs the MediaPlayer engine and registers it with Valnovel_Test_P2 while the service lives.
 * Takes the actions Valnovel_Test_P2 sends: play (extra playBeginSound), next, prev, stop,
 * bind_listener.
 */
public class PlayerService extends Service {

	private MediaPlayerEngine mEngine;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses binding, so callers reach the service only through start intents
		// and the engine registered with the app.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Valnovel_Test_P2 app = Valnovel_Test_P2.getInstance();
		mEngine = new MediaPlayerEngine();
		mEngine.setListener(app.fetchPlayerEngineListener());
		// On a new engine stop does nothing; a non-null playlist becomes current and mPrevPlaylist
		// stays null.
		mEngine.openPlaylist(app.fetchPlaylist());
		app.setConcretePlayerEngine(mEngine);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent matches no action and only returns.
		String action = intent == null ? null : intent.getAction();
		if ("play".equals(action)) {
			mEngine.play(intent.getBooleanExtra("playBeginSound", false));
		} else if ("next".equals(action)) {
			mEngine.next();
		} else if ("prev".equals(action)) {
			mEngine.prev();
		} else if ("bind_listener".equals(action)) {
			// Replaces the listener with the one the app holds now. A null there silences
			// callbacks, since every callback checks mListener first.
			mEngine.setListener(Valnovel_Test_P2.getInstance().fetchPlayerEngineListener());
		} else if ("stop".equals(action)) {
			mEngine.stop();
			// stopSelf(startId) stops the service only if no later start request has come;
			// onDestroy then calls stop again, which does nothing once mPlayer is null.
			stopSelf(startId);
		}
		// If the process is killed, the service is not recreated until a new intent arrives.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		mEngine.stop();
		Valnovel_Test_P2.getInstance().setConcretePlayerEngine(null);
		super.onDestroy();
	}

	private class MediaPlayerEngine implements PlayerEngine, MediaPlayer.OnPreparedListener,
			MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

		private Playlist mPlaylist;
		/**
		 * The playlist replaced by the last real openPlaylist change; prevList reopens it.
		 */
		private Playlist mPrevPlaylist;
		private PlayerEngineListener mListener;
		/**
		 * null while stopped; mPrepared and mPaused describe it otherwise.
		 */
		private MediaPlayer mPlayer;
		/** Enabled on mPlayer's audio session while mPlayer is open. */
		private Equalizer mEqualizer;
		/**
		 * Set by onPrepared for the current player; seeks and position reads need it.
		 */
		private boolean mPrepared;
		/**
		 * A pause requested before preparation ends makes onPrepared leave the player silent.
		 */
		private boolean mPaused;

		@Override
		public Playlist getPlaylist() {
			return mPlaylist;
		}

		@Override
		public void openPlaylist(Playlist playlist) {
			// Reopening the same playlist instance is ignored, so playback goes on and
			// mPrevPlaylist is kept.
			if (playlist != mPlaylist) {
				stop();
				mPrevPlaylist = mPlaylist;
				mPlaylist = playlist;
			}
		}

		@Override
		public boolean isPlaying() {
			return mPlayer != null && !mPaused;
		}

		@Override
		public boolean isPause() {
			return mPlayer != null && mPaused;
		}

		@Override
		public boolean isStop() {
			return mPlayer == null;
		}

		@Override
		public void play(boolean playBeginSound) {
			// Nothing to play: returns before the begin sound.
			if (mPlaylist == null || mPlaylist.isEmpty()) {
				return;
			}
			if (playBeginSound) {
				HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_M_RADIO_BEFORE_PLAY);
			}
			// Stopped: opens the selected track. Already playing: nothing happens.
			if (mPlayer == null) {
				openTrack();
			} else if (mPaused) {
				mPaused = false;
				// Paused before preparation finished: clearing mPaused is enough, because
				// onPrepared then starts it.
				if (mPrepared) {
					mPlayer.start();
				}
				stateChanged();
			}
		}

		@Override
		public void pause() {
			// Only a playing engine pauses; a stopped or paused one is left as it is.
			if (isPlaying()) {
				mPaused = true;
				if (mPrepared) {
					mPlayer.pause();
				}
				stateChanged();
			}
		}

		@Override
		public void stop() {
			if (mPlayer != null) {
				// The equalizer on the player's audio session is released before the player, and
				// both are cleared from the app as well.
				mEqualizer.release();
				Valnovel_Test_P2.getInstance().setMyEqualizer(null);
				mPlayer.release();
				mPlayer = null;
				Valnovel_Test_P2.getInstance().setMyCurrentMedia(null);
				stateChanged();
			}
		}

		@Override
		public void next() {
			if (mPlaylist != null && !mPlaylist.isEmpty()) {
				// Advances the selection, then openTrack replaces the player. What happens at the
				// end of the list is up to Playlist.
				mPlaylist.selectNext();
				openTrack();
			}
		}

		@Override
		public void prev() {
			if (mPlaylist != null && !mPlaylist.isEmpty()) {
				mPlaylist.selectPrev();
				openTrack();
			}
		}

		@Override
		public void skipTo(int index) {
			if (mPlaylist != null) {
				mPlaylist.select(index);
				openTrack();
			}
		}

		@Override
		public void prevList() {
			if (mPrevPlaylist != null) {
				// Through the app's engine, so the playlist the screens read changes too.
				Valnovel_Test_P2.getInstance().getPlayerEngineInterface().openPlaylist(mPrevPlaylist);
				// openPlaylist stopped the player, so play finds mPlayer null and opens the
				// restored list's selected track with no begin sound. The list that was playing
				// becomes mPrevPlaylist, so two calls switch back and forth.
				play(false);
			}
		}

		@Override
		public void forward(int milsec) {
			if (mPrepared) {
				// Seeks from the current position; at 10000 ms, forward(5000) seeks to 15000.
				mPlayer.seekTo(mPlayer.getCurrentPosition() + milsec);
			}
		}

		@Override
		public void rewind(int milsec) {
			if (mPrepared) {
				// Clamped at 0: at 3000 ms, rewind(5000) seeks to 0, not -2000.
				mPlayer.seekTo(Math.max(0, mPlayer.getCurrentPosition() - milsec));
			}
		}

		@Override
		public int getCurrentPosition() {
			// Before preparation there is no valid position, so 0 is reported.
			return mPrepared ? mPlayer.getCurrentPosition() : 0;
		}

		@Override
		public void setListener(PlayerEngineListener playerEngineListener) {
			mListener = playerEngineListener;
		}

		@Override
		public void setPlaybackMode(Playlist.PlaylistPlaybackMode aMode) {
			if (mPlaylist != null) {
				mPlaylist.setPlaylistPlaybackMode(aMode);
			}
		}

		@Override
		public Playlist.PlaylistPlaybackMode getPlaybackMode() {
			// With no playlist, NORMAL is reported.
			return mPlaylist == null ? Playlist.PlaylistPlaybackMode.NORMAL : mPlaylist.getPlaylistPlaybackMode();
		}

		/**
		 * Drops the current MediaPlayer and prepares the selected track; it starts in onPrepared.
		 */
		private void openTrack() {
			// Releases any current player first, so at most one MediaPlayer and Equalizer exist at
			// a time.
			stop();
			mPrepared = false;
			mPaused = false;
			// Needs a non-null playlist; every caller checks that before calling.
			PlayTrack track = mPlaylist.getSelectedTrack();
			mPlayer = new MediaPlayer();
			mPlayer.setOnPreparedListener(this);
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);
			Valnovel_Test_P2.getInstance().setMyCurrentMedia(mPlayer);
			// Priority 0 on this player's audio session. The app's saved settings, if any, are
			// applied, so each new track keeps them.
			mEqualizer = new Equalizer(0, mPlayer.getAudioSessionId());
			mEqualizer.setEnabled(true);
			if (Valnovel_Test_P2.getInstance().getEqualizerSettigns() != null) {
				mEqualizer.setProperties(Valnovel_Test_P2.getInstance().getEqualizerSettigns());
			}
			Valnovel_Test_P2.getInstance().setMyEqualizer(mEqualizer);
			if (mListener != null) {
				// Listeners hear of the track before preparation, so position reads still return 0
				// at this point.
				mListener.onTrackChanged(track);
			}
			try {
				mPlayer.setDataSource(track.getStream());
				// Asynchronous: onPrepared or onError arrives later through the listeners set
				// above.
				mPlayer.prepareAsync();
			} catch (IOException e) {
				MATLog.e(Valnovel_Test_P2.TAG, e.toString());
				// A bad source is logged and the new player released, which also tells the
				// listener the state changed.
				stop();
			}
		}

		private void stateChanged() {
			if (mListener != null) {
				mListener.onTrackStateChanged();
			}
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			mPrepared = true;
			// A pause asked for during preparation is kept: the player stays prepared but silent
			// until play.
			if (!mPaused) {
				mp.start();
				stateChanged();
			}
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			// In NORMAL mode the list ends after its last track; earlier tracks and other modes go
			// on with next.
			if (mPlaylist.isLastTrackSelected()
					&& mPlaylist.getPlaylistPlaybackMode() == Playlist.PlaylistPlaybackMode.NORMAL) {
				stop();
			} else {
				next();
			}
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			MATLog.e(Valnovel_Test_P2.TAG, "MediaPlayer error " + what + "/" + extra);
			stop();
			// Returning true marks the error as handled, so MediaPlayer does not also call
			// onCompletion.
			return true;
		}
	}
}
