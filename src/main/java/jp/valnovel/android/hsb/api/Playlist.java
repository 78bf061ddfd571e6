/*
 * Keeps the tracks and a selected index that callers move with select, selectNext and selectPrev.
 * The index is valid only while 0 <= selected < size, and select stores any value exactly as
 * given.
 */
package jp.valnovel.android.hsb.api;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Tracks in play order and the selected one. next and prev wrap around at the ends.
 */
public class Playlist {

	/**
	 * NORMAL stops after the last track; REPEAT starts the list again.
	 */
	public enum PlaylistPlaybackMode {
		NORMAL, REPEAT
	}

	private ArrayList<PlayTrack> tracks = new ArrayList<PlayTrack>();
	/**
	 * Starts at 0, which is the first track once tracks are added.
	 */
	private int selected = 0;
	private PlaylistPlaybackMode mode = PlaylistPlaybackMode.NORMAL;

	public boolean isEmpty() {
		return tracks.isEmpty();
	}

	public void addTracks(PlayAlbum album) {
		// Appends in array order after any tracks already present, and leaves the selection
		// unchanged.
		tracks.addAll(Arrays.asList(album.getTracks()));
	}

	public void select(int index) {
		selected = index;
	}

	public PlayTrack getSelectedTrack() {
		// Throws IndexOutOfBoundsException when the list is empty or the index is out of range.
		return tracks.get(selected);
	}

	public boolean isLastTrackSelected() {
		// On an empty list this compares against -1, so it is false when selected is 0.
		return selected == tracks.size() - 1;
	}

	public void selectNext() {
		// Needs at least one track. For example, with 3 tracks, index 2 becomes (2+1)%3 = 0.
		selected = (selected + 1) % tracks.size();
	}

	public void selectPrev() {
		// Adding the size before subtracting keeps the value non-negative. For example, with 3
		// tracks, index 0 becomes (0+3-1)%3 = 2.
		selected = (selected + tracks.size() - 1) % tracks.size();
	}

	public PlaylistPlaybackMode getPlaylistPlaybackMode() {
		return mode;
	}

	public void setPlaylistPlaybackMode(PlaylistPlaybackMode mode) {
		this.mode = mode;
	}
}
