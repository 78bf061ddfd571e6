/*
 * Holds the album list reply as Album entries, each an id, title and image string, with getters
 * only.
 */
package jp.valnovel.android.hsb.response;

import java.util.ArrayList;

/**
 * Reply of music/album_list.
 */
public class AlbumListResponse extends Response {
	private ArrayList<Album> album_list;

	/**
	 * The held list itself, null until filled.
	 */
	public ArrayList<Album> getAlbum_list() {
		return album_list;
	}

	public static class Album {
		private String album_id;
		private String album_title;
		private String album_image;

		public String getAlbum_id() {
			return album_id;
		}

		public String getAlbum_title() {
			return album_title;
		}

		public String getAlbum_image() {
			return album_image;
		}
	}
}
