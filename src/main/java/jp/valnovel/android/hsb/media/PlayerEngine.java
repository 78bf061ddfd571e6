/*
 * The control surface of a player that holds one Playlist at a time. It covers opening a list, the
 * play, pause and stop states, moving between tracks, seeking and the playback mode. Progress is
 * reported to the PlayerEngineListener given through setListener.
 */
package jp.valnovel.android.hsb.media;

import jp.valnovel.android.hsb.api.Playlist;

/**
 * Player controls. Valnovel_Test_P2 hands out one that forwards to the engine PlayerService
 * runs.
 */
public interface PlayerEngine {

	Playlist getPlaylist();

	void openPlaylist(Playlist playlist);

	boolean isPlaying();

	boolean isPause();

	boolean isStop();

	/**
	 * Resumes a paused track or starts the selected one; playBeginSound plays the m-radio
	 * opening sound first.
	 */
	void play(boolean playBeginSound);

	void pause();

	void stop();

	void next();

	void prev();

	void skipTo(int index);

	/**
	 * Reopens the playlist that was open before the current one and plays it.
	 */
	void prevList();

	void forward(int milsec);

	void rewind(int milsec);

	int getCurrentPosition();

	void setListener(PlayerEngineListener playerEngineListener);

	void setPlaybackMode(Playlist.PlaylistPlaybackMode aMode);

	Playlist.PlaylistPlaybackMode getPlaybackMode();
}
