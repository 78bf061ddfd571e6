/*
 * Carries the description text returned after an update.
 */
package jp.valnovel.android.hsb.response;

public class UpdateDescriptionResponse extends Response {
    private String description;

    public String getDescription() {
        return description;
    }
}
