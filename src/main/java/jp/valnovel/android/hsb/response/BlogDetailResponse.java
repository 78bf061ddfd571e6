/*
 * Holds one blog entry under detail: text, start time, image URL, like counts, and the user's
 * coins and share flag.
 */
package jp.valnovel.android.hsb.response;

public class BlogDetailResponse extends Response {
    private Detail detail;

    public Detail getDetail() {
        return detail;
    }

    /**
     * like_num and user_like_num are kept as strings, while user_coin and share_flag are ints that
     * read 0 when unset.
     */
    public static class Detail {
        private String title;
        private String description;
        private String begin_at;
        private String image_url;
        private String like_num;
        private String user_like_num;
        private int user_coin;
        private int share_flag;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getBegin_at() {
            return begin_at;
        }

        public String getImage_url() {
            return image_url;
        }

        public String getLike_num() {
            return like_num;
        }

        public String getUser_like_num() {
            return user_like_num;
        }

        public int getUser_coin() {
            return user_coin;
        }

        public int getShare_flag() {
            return share_flag;
        }
    }
}
