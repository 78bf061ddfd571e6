package jp.valnovel.android.hsb.media;

import jp.valnovel.android.hsb.api.PlayTrack;

/**
 * Called on the main thread by PlayerService's engine.
 */
public interface PlayerEngineListener {

	/**
	 * A new track is being opened.
	 */
	void onTrackChanged(PlayTrack track);

	/**
	 * The track started, paused or stopped.
	 */
	void onTrackStateChanged();
}
