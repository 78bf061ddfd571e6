package jp.valnovel.android.hsb.response;

/**
 * Answer of account/friend_info: another user's public profile.
 */
public class FriendAccountResponse extends Response {
    private String icon;
    private String user_name;
    private String description;

    public String getIcon() {
        return icon;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getDescription() {
        return description;
    }
}
