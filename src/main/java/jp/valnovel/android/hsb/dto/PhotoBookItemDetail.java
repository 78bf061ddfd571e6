/*
 * Record for one photo book page that can also nest the current, next and previous pages as
 * records of the same type. The like total, the user's like count and the user's coin balance have
 * setters, so they can be changed after the reply has been read.
 */
package jp.valnovel.android.hsb.dto;

public class PhotoBookItemDetail {
    /**
     * Each nested page is a full PhotoBookItemDetail with its own wrapper fields, which stay null
     * when the reply leaves them out.
     */
    private PhotoBookItemDetail currentPhotoBookItemDetail;
    private PhotoBookItemDetail nextPhotoBookItemDetail;
    private PhotoBookItemDetail previousPhotoBookItemDetail;
    private int photobook_id;
    private String image_url;
    /**
     * Counts are 0 when the reply omits them.
     */
    private int like_total;
    private int comment_total;
    private int user_like_num;
    /**
     * Unlike the other fields, userCoin is camelCase, so its reply key must be userCoin exactly.
     */
    private int userCoin;

    public PhotoBookItemDetail getCurrentPhotoBookItemDetail() {
        return currentPhotoBookItemDetail;
    }

    public PhotoBookItemDetail getNextPhotoBookItemDetail() {
        return nextPhotoBookItemDetail;
    }

    public PhotoBookItemDetail getPreviousPhotoBookItemDetail() {
        return previousPhotoBookItemDetail;
    }

    public int getPhotobook_id() {
        return photobook_id;
    }

    public String getImage_url() {
        return image_url;
    }

    public int getLike_total() {
        return like_total;
    }

    public void setLike_total(int like_total) {
        this.like_total = like_total;
    }

    public int getComment_total() {
        return comment_total;
    }

    public int getUser_like_num() {
        return user_like_num;
    }

    public void setUser_like_num(int user_like_num) {
        this.user_like_num = user_like_num;
    }

    public int getUserCoin() {
        return userCoin;
    }

    public void setUserCoin(int userCoin) {
        this.userCoin = userCoin;
    }
}
