/*
 * Adds three counts to the common Response fields: the user's coin count, the user's like count
 * and the like count of the praised object.
 */
package jp.valnovel.android.hsb.response;

public class PraiseResponse extends Response {
    /**
     * user control coin num
     */
    private int user_coin_num;

    /**
     * user control like num
     */
    private int user_like_num;

    /**
     * object praise num
     */
    private int object_like_num;

    /**
     * All three values are primitive ints, so any count the reply never sets reads as 0 rather
     * than null.
     */
    public int getUser_coin_num() {
        return user_coin_num;
    }

    public void setUser_coin_num(int user_coin_num) {
        this.user_coin_num = user_coin_num;
    }

    public int getUser_like_num() {
        return user_like_num;
    }

    public void setUser_like_num(int user_like_num) {
        this.user_like_num = user_like_num;
    }

    public int getObject_like_num() {
        return object_like_num;
    }

    public void setObject_like_num(int object_like_num) {
        this.object_like_num = object_like_num;
    }


}
