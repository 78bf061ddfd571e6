/*
 * Holds the pieces of a photo book as a list of PhotoBookItemPiece, returned as held, not copied.
 */
package jp.valnovel.android.hsb.response;

import java.util.ArrayList;

import jp.valnovel.android.hsb.dto.PhotoBookItemPiece;

public class PhotoBookResponse extends Response {
    private ArrayList<PhotoBookItemPiece> photoBookItemPiece_list;

    public ArrayList<PhotoBookItemPiece> getPhotoBookItemPiece_list() {
        return photoBookItemPiece_list;
    }
}
