/*
 * Minimal photo book entry, an id and an image url read from a reply.
 */
package jp.valnovel.android.hsb.dto;

public class PhotoBookItemPiece {
    private int photobook_id;
    private String image_url;

    public int getPhotobook_id() {
        return photobook_id;
    }

    public String getImage_url() {
        return image_url;
    }
}
