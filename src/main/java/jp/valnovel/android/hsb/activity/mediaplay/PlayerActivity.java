/*
 * Player screen that mirrors the shared PlayerEngine. While in front it is the engine listener, so
 * track and state changes redraw the name and the play button, and it receives the volume
 * broadcast to move the volume bar. onResume attaches both and onPause detaches both, so a screen
 * in the background gets no updates. The buttons only forward prev, next and play/pause to the
 * engine.
 */
package jp.valnovel.android.hsb.activity.mediaplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import jp.valnovel.android.hsb.Valnovel_Test_P2;
import jp.valnovel.android.hsb.activity.BackBaseActivity;
import jp.valnovel.android.hsb.activity.BaseActivity;
import jp.valnovel.android.hsb.api.PlayTrack;
import jp.valnovel.android.hsb.api.Playlist;
import jp.valnovel.android.hsb.media.PlayerEngine;
import jp.valnovel.android.hsb.media.PlayerEngineListener;
import jp.valnovel.android.hsb.view.DTextView;
import jp.valnovel.android.ia.R;

/**
 * Shows the current track with previous, play/pause and next buttons, and the music volume.
 * Listens to the engine and to "volume_notify" while in front.
 */
public class PlayerActivity extends BackBaseActivity
		implements PlayerEngineListener, View.OnClickListener {

	/**
	 * Music stream volume, updated by BaseActivity when a volume key is pressed.
	 */
	public static int currentVolume;

	private DTextView nameView;
	private Button playButton;
	private ProgressBar volumeView;

	/**
	 * Reads the static currentVolume, not the intent, so that value must be set before
	 * volume_notify is sent.
	 */
	private BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			volumeView.setProgress(currentVolume);
		}
	};

	/**
	 * Opens the player screen. A playlist is opened and played first; null shows the current one.
	 */
	public static void launch(BaseActivity activity, Playlist playlist) {
		// With a playlist, the engine opens and starts it before the screen appears, so onResume
		// already shows the new track.
		if (playlist != null) {
			PlayerEngine engine = Valnovel_Test_P2.getInstance().getPlayerEngineInterface();
			engine.openPlaylist(playlist);
			engine.play(false);
		}
		activity.startActivity(new Intent(activity, PlayerActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(R.string.music_player_title);
		getLayoutInflater().inflate(R.layout.music_player_layout,
				(ViewGroup) findViewById(R.id.back_container));
		nameView = (DTextView) findViewById(R.id.music_player_name);
		playButton = (Button) findViewById(R.id.music_player_play);
		playButton.setOnClickListener(this);
		findViewById(R.id.music_player_prev).setOnClickListener(this);
		findViewById(R.id.music_player_next).setOnClickListener(this);
		volumeView = (ProgressBar) findViewById(R.id.music_player_volume);
		// The bar runs over the music stream's own volume steps, so both the stream volume and
		// currentVolume map onto it directly.
		volumeView.setMax(((AudioManager) getSystemService(AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This screen is the one the now-playing button opens.
		rightButton.setVisibility(View.INVISIBLE);
		// Becoming the listener here and dropping it in onPause keeps engine callbacks away from a
		// paused screen.
		Valnovel_Test_P2.getInstance().setPlayerEngineListener(this);
		// Redraws now, because changes made while paused were not delivered.
		updateViews();
		// The volume is read from AudioManager on each resume, since it may have changed while
		// this screen was away.
		volumeView.setProgress(((AudioManager) getSystemService(AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
		LocalBroadcastManager.getInstance(this).registerReceiver(volumeReceiver, new IntentFilter("volume_notify"));
	}

	@Override
	protected void onPause() {
		// The listener and the receiver are detached first, so no update reaches the views after
		// this point.
		Valnovel_Test_P2.getInstance().setPlayerEngineListener(null);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(volumeReceiver);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		PlayerEngine engine = getPlayerEngine();
		switch (v.getId()) {
		case R.id.music_player_prev:
			engine.prev();
			break;
		case R.id.music_player_next:
			engine.next();
			break;
		// Any other id is the play button, which toggles: pause while playing, play otherwise.
		default:
			if (engine.isPlaying()) {
				engine.pause();
			} else {
				engine.play(false);
			}
			break;
		}
	}

	private void updateViews() {
		Playlist playlist = getPlayerEngine().getPlaylist();
		// With no playlist or an empty one, the name is left blank instead of reading a selected
		// track that does not exist.
		nameView.setText(playlist == null || playlist.isEmpty() ? ""
				: playlist.getSelectedTrack().getName());
		// The label shows the action a tap would take, so it reads pause while playing.
		playButton.setText(getPlayerEngine().isPlaying() ? R.string.music_player_pause
				: R.string.music_player_play);
	}

	@Override
	public void onTrackChanged(PlayTrack track) {
		updateViews();
	}

	@Override
	public void onTrackStateChanged() {
		updateViews();
	}
}
