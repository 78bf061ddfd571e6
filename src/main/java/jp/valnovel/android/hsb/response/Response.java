/*
 * Base type for server replies: it defines the status codes a reply can carry, as four-digit
 * strings, and the payment states, as ints, and holds the fields every subclass shares, such as
 * status, message, user email, payment state, version, top image details and artist data.
 * Subclasses add their own payload fields and inherit these accessors.
 */
package jp.valnovel.android.hsb.response;

public class Response {

    // Success
    public static final String STATUS_OK = "0200";

    // User Not Exist
    public static final String STATUS_USER_NOT_EXIT = "0002";
    // Payment status: not paid
    public static final int STATUS_PAYMENT_UNPAY = 0;
    /**
     * PAGE_NOT_FOUND, STATUS_FORBIDDEN and SYSTEM_ERROR mirror the HTTP codes 404, 403 and 500
     * with a leading zero, and STATUS_OK mirrors 200 in the same way.
     */
    public static final String PAGE_NOT_FOUND = "0404";
    /**
     * param no value,user cile date is old
     */
    public static final String PARAM_NULL = "0003";
    // Password error
    public static final String STATUS_PASSWORD_ERROR = "0005";
    /**
     * if pc login,mobile session and pc session will expire
     */
    public static final String REPEAT_LOGIN = "0004";
    /**
     * this email has alread register
     */
    public static final String STATUS_EMAIL_HAS_REGISTER = "0006";
    /**
     * account not register
     */
    public static final String EMAIL_ERROR = "0010";
    /**
     * email address has not exist
     */
    public static final String EMAIL_NOT_EXIT = "0018";
    /**
     * input error more
     */
    public static final String EMAIL_NOT_VALIDETION = "0008";
    /**
     * user has exist ,can't register
     */
    public static final String USER_EXIST = "0009";
    /**
     * user status is disabled
     */
    public static final String STATUS_DISABLED_ACCOUNT = "0011";
    /**
     * account has included ng word
     */
    public static final String STATUS_HAVE_NGCODE = "0013";
    /**
     * some errors
     */
    public static final String FAIL = "0007";
    /**
     * email in use
     */
    public static final String EMAIL_IN_USE = "0016";
    /**
     * Paramter Error
     */
    public static final String PARAM_ERROR = "0001";
    /**
     * The payment states are ints: 0 for STATUS_PAYMENT_UNPAY, 1 and 3 here. Because
     * payment_status defaults to 0, a reply that never sets it reads as STATUS_PAYMENT_UNPAY.
     */
    public static final int STATUS_PAYMENT_PAY = 1;
    public static final int STATUS_PAYMENT_TRY = 3;
    /**
     * 403 forbidden
     */
    public static final String STATUS_FORBIDDEN = "0403";
    /**
     * 500 systemerror
     */
    public static final String SYSTEM_ERROR = "0500";
    /**
     * Holds one of the string codes above, so check it with STATUS_OK.equals(getStatus()) rather
     * than ==. This compares by content and still works when status is null.
     */
    private String status;
    private String message;
    private String user_email;

    private int payment_status;
    private int version;
    private String top_img_url;   //top_img.png, top_img(1)(2)(3).png
    private String top_img_version; //style100
    private String artist_name;
    private String artist_image;
    /**
     * The coordinates are doubles that default to 0.0, so an unset location cannot be told apart
     * from a real point at latitude 0, longitude 0.
     */
    private double artist_latitude;
    private double artist_longitude;


    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public double getArtist_longitude() {
        return artist_longitude;
    }

    public void setArtist_longitude(double artist_longitude) {
        this.artist_longitude = artist_longitude;
    }

    public double getArtist_latitude() {
        return artist_latitude;
    }

    public void setArtist_latitude(double artist_latitude) {
        this.artist_latitude = artist_latitude;
    }

    public String getArtist_image() {
        return artist_image;
    }

    public void setArtist_image(String artist_image) {
        this.artist_image = artist_image;
    }

    public String getArtist_name() {
        return artist_name;
    }

    public void setArtist_name(String artist_name) {
        this.artist_name = artist_name;
    }

    public String getTop_img_version() {
        return top_img_version;
    }

    public void setTop_img_version(String top_img_version) {
        this.top_img_version = top_img_version;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getPayment_status() {
        return payment_status;
    }

    public void setPayment_status(int payment_status1) {
        this.payment_status = payment_status1;
    }

    public String getTop_img_url() {
        return top_img_url;
    }

    public void setTop_img_url(String top_img_url) {
        this.top_img_url = top_img_url;
    }

    /**
     * A primitive int, so a reply without a version reads as 0.
     */
    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getStatus() {
        return status;
    }


}
