/*
 * Mutable record of one user photo; both the id and the url are strings with setters, so it can be
 * built locally as well as parsed.
 */
package jp.valnovel.android.hsb.dto;

public class UserPhotoDetail {
    private String photo_id;
    private String photo_url;

    public String getPhoto_id() {
        return photo_id;
    }

    public void setPhoto_id(String photo_id) {
        this.photo_id = photo_id;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }
}
