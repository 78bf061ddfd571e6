/*
 * Holds an album's tracks as an array, which Playlist.addTracks appends in order.
 */
package jp.valnovel.android.hsb.api;

public class PlayAlbum {
	private PlayTrack[] tracks;

	public PlayTrack[] getTracks() {
		return tracks;
	}

	public void setTracks(PlayTrack[] tracks) {
		this.tracks = tracks;
	}
}
