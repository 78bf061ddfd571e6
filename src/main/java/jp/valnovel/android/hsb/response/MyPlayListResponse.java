/*
 * Holds a reply that carries a list of Track entries alongside the common status fields inherited
 * from Response.
 */
package jp.valnovel.android.hsb.response;

import java.util.ArrayList;

import jp.valnovel.android.hsb.dto.Track;

public class MyPlayListResponse extends Response {
    private ArrayList<Track> music_list;

    public ArrayList<Track> getMusic_list() {
        return music_list;
    }

    public void setMusic_list(ArrayList<Track> music_list) {
        this.music_list = music_list;
    }
}
