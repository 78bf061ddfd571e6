/*
 * Wraps one PhotoBookItemDetail in the field photoBookDetail, read through its getter.
 */
package jp.valnovel.android.hsb.response;

import jp.valnovel.android.hsb.dto.PhotoBookItemDetail;

public class PhotoBookDetailResponse extends Response {
    private PhotoBookItemDetail photoBookDetail;

    public PhotoBookItemDetail getPhotoBookDetail() {
        return photoBookDetail;
    }
}
