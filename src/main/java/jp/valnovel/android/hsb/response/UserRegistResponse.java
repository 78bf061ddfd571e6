/*
 * Carries the user_id, user_token and transfer_id a registration reply returns, all strings, with
 * getters only.
 */
package jp.valnovel.android.hsb.response;

public class UserRegistResponse extends Response {
    private String user_id;
    private String user_token;
    private String transfer_id;

    public String getUser_id() {
        return user_id;
    }

    public String getUser_token() {
        return user_token;
    }

    public String getTransfer_id() {
        return transfer_id;
    }
}
