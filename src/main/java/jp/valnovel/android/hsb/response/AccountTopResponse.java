/*
 * Holds the account top reply: profile text, icon, premium URL, photo list and two nested groups
 * of counters, Level and Total. The classes have only getters. These return the held list and
 * nested objects themselves, not copies. Until the fields are filled, the objects read null and
 * the counters 0.
 */
package jp.valnovel.android.hsb.response;

import java.util.ArrayList;

import jp.valnovel.android.hsb.dto.UserPhotoDetail;

public class AccountTopResponse extends Response {
    private String icon;
    private String user_name;
    private String description;
    private String premium_url;
    private ArrayList<UserPhotoDetail> photo_list;
    private Level level;
    private Total total;

    public String getIcon() {
        return icon;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getDescription() {
        return description;
    }

    public String getPremium_url() {
        return premium_url;
    }

    /**
     * Changes a caller makes to this list show in this response too.
     */
    public ArrayList<UserPhotoDetail> getPhoto_list() {
        return photo_list;
    }

    public Level getLevel() {
        return level;
    }

    public Total getTotal() {
        return total;
    }

    /**
     * Levels for purchase, like, shake, talk and share, each an int. level_total is its own stored
     * value and is not computed here from the five levels.
     */
    public static class Level {
        private int user_purchase_level;
        private int user_like_level;
        private int user_shake_level;
        private int user_talk_level;
        private int user_share_level;
        private int level_total;

        public int getUser_purchase_level() {
            return user_purchase_level;
        }

        public int getUser_like_level() {
            return user_like_level;
        }

        public int getUser_shake_level() {
            return user_shake_level;
        }

        public int getUser_talk_level() {
            return user_talk_level;
        }

        public int getUser_share_level() {
            return user_share_level;
        }

        public int getLevel_total() {
            return level_total;
        }
    }

    /**
     * The counts behind the levels. Purchase is counted in days and the others as totals. It also
     * holds a coin total, which Level has no match for.
     */
    public static class Total {
        private int user_purchase_days;
        private int user_like_total;
        private int user_shake_total;
        private int user_talk_total;
        private int user_share_total;
        private int user_coin_total;

        public int getUser_purchase_days() {
            return user_purchase_days;
        }

        public int getUser_like_total() {
            return user_like_total;
        }

        public int getUser_shake_total() {
            return user_shake_total;
        }

        public int getUser_talk_total() {
            return user_talk_total;
        }

        public int getUser_share_total() {
            return user_share_total;
        }

        public int getUser_coin_total() {
            return user_coin_total;
        }
    }
}
