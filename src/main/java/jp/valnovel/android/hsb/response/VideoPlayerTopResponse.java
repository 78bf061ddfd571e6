/*
 * Adds a list of VideoPlayerTrack entries to the common Response fields.
 */
package jp.valnovel.android.hsb.response;

import java.util.ArrayList;

import jp.valnovel.android.hsb.dto.VideoPlayerTrack;

public class VideoPlayerTopResponse extends Response {
    private ArrayList<VideoPlayerTrack> video_player;

    /**
     * The accessors use the name video_list, but they read and write the video_player field.
     */
    public ArrayList<VideoPlayerTrack> getVideo_list() {
        return video_player;
    }

    public void setVideo_list(ArrayList<VideoPlayerTrack> video_list) {
        this.video_player = video_list;
    }

}
