/*
 * Holds video_list, the reply's VideoPlayerPurchaseTrack entries, returned as the held list.
 */
package jp.valnovel.android.hsb.response;

import java.util.ArrayList;

import jp.valnovel.android.hsb.dto.VideoPlayerPurchaseTrack;

public class VideoPlayerPurchaseResponse extends Response {
    private ArrayList<VideoPlayerPurchaseTrack> video_list;

    public ArrayList<VideoPlayerPurchaseTrack> getVideo_list() {
        return video_list;
    }
}
