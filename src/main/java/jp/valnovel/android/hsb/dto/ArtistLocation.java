/*
 * Read-only record of an artist's map position, with no setters or constructor, so it is filled
 * from a reply by field name.
 */
package jp.valnovel.android.hsb.dto;

public class ArtistLocation {
    private int artist_id;
    private String image;
    private double latitude;
    private double longitude;

    public int getArtist_id() {
        return artist_id;
    }

    public String getImage() {
        return image;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
