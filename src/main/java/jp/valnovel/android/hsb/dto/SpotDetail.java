/*
 * Getter-only record of one spot, with its position, text and image filled from a reply by field
 * name.
 */
package jp.valnovel.android.hsb.dto;

public class SpotDetail {
    private int spot_id;
    private int category_id;
    /**
     * Coordinates are doubles and read 0.0 when the reply omits them.
     */
    private double latitude;
    private double longitude;
    private String spot_name;
    private String description;
    private String image_url;
    /**
     * share_flag is a string, not a boolean, so callers compare its text.
     */
    private String share_flag;

    public int getSpot_id() {
        return spot_id;
    }

    public int getCategory_id() {
        return category_id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getSpot_name() {
        return spot_name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getShare_flag() {
        return share_flag;
    }
}
