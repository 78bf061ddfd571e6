/*
 * Record of one purchasable item. All four values, the price included, are kept as strings, so any
 * arithmetic on the price needs a parse first.
 */
package jp.valnovel.android.hsb.dto;

public class PurchaseDetails {
    private String props_id;
    private String props_image;
    private String props_name;
    private String props_price;

    public String getProps_id() {
        return props_id;
    }

    public String getProps_image() {
        return props_image;
    }

    public String getProps_name() {
        return props_name;
    }

    public String getProps_price() {
        return props_price;
    }
}
