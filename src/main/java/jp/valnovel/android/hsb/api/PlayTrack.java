/*
 * Mutable track record built through setters; Playlist keeps these in order, and PlayerActivity
 * shows the name of the selected one.
 */
package jp.valnovel.android.hsb.api;

/**
 * One playable track: the stream the player opens and the name the player screen shows.
 */
public class PlayTrack {
	private String stream;
	private String name;
	private String music_image;
	private int id;
	private int album_id;

	public String getStream() {
		return stream;
	}

	public void setStream(String stream) {
		this.stream = stream;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setMusic_image(String music_image) {
		this.music_image = music_image;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setAlbum_id(int album_id) {
		this.album_id = album_id;
	}
}
