/*
 * Wraps one SpotDetail in spot_detail, the type SpotsResponse lists.
 */
package jp.valnovel.android.hsb.response;

import jp.valnovel.android.hsb.dto.SpotDetail;

public class SpotDetailResponse extends Response {
    private SpotDetail spot_detail;

    public SpotDetail getSpot_detail() {
        return spot_detail;
    }
}
