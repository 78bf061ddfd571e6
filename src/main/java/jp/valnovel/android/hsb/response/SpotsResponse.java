/*
 * Holds spot_list, a list of SpotDetail entries returned as held.
 */
package jp.valnovel.android.hsb.response;

import java.util.ArrayList;

import jp.valnovel.android.hsb.dto.SpotDetail;

public class SpotsResponse extends Response {
    private ArrayList<SpotDetail> spot_list;

    public ArrayList<SpotDetail> getSpot_list() {
        return spot_list;
    }
}
