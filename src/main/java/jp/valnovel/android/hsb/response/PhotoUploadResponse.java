/*
 * Carries the id and URL that a photo upload returns, both as strings.
 */
package jp.valnovel.android.hsb.response;

public class PhotoUploadResponse extends Response {
    private String photo_id;
    private String photo_url;

    public String getPhoto_id() {
        return photo_id;
    }

    public String getPhoto_url() {
        return photo_url;
    }
}
