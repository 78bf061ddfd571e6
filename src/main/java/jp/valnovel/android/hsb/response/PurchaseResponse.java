/*
 * Holds a list of PurchaseDetails, the same type PraisePurchase takes in its constructor.
 */
package jp.valnovel.android.hsb.response;

import java.util.ArrayList;

import jp.valnovel.android.hsb.dto.PurchaseDetails;

public class PurchaseResponse extends Response {
    private ArrayList<PurchaseDetails> list;

    public ArrayList<PurchaseDetails> getList() {
        return list;
    }
}
