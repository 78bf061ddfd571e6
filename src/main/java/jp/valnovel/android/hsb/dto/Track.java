/*
 * One track as the music replies send it; MusicListActivity rows show its title and image, and a
 * tap passes the Track list to playMusic.
 */
package jp.valnovel.android.hsb.dto;

public class Track {
    private int music_id;
    private int album_id;
    private String music_title;
    private String music_file;
    private String music_image;

    public int getMusic_id() {
        return music_id;
    }

    public int getAlbum_id() {
        return album_id;
    }

    public String getMusic_title() {
        return music_title;
    }

    public String getMusic_file() {
        return music_file;
    }

    public String getMusic_image() {
        return music_image;
    }
}
