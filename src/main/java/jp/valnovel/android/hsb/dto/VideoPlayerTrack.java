/*
 * Getter-only record of one video with its title, its image and the coin prices to rent or buy it;
 * a missing price reads 0.
 */
package jp.valnovel.android.hsb.dto;

public class VideoPlayerTrack {
    private String title;
    private String image_url;
    private int rentCoin;
    private int purchaseCoin;

    public String getTitle() {
        return title;
    }

    public String getImage_url() {
        return image_url;
    }

    public int getRentCoin() {
        return rentCoin;
    }

    public int getPurchaseCoin() {
        return purchaseCoin;
    }
}
