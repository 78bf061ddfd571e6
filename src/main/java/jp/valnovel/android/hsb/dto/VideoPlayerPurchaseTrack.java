/*
 * Getter-only record of one video offered for purchase: its id, title and image.
 */
package jp.valnovel.android.hsb.dto;

public class VideoPlayerPurchaseTrack {
    private int video_id;
    private String title;
    private String image_url;

    public int getVideo_id() {
        return video_id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage_url() {
        return image_url;
    }
}
