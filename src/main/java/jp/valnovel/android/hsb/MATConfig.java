/*
 * Holds the app's global settings as static fields: fixed flags and numeric codes, server endpoint
 * strings built from a base URL, and mutable session state such as the user id, the token and the
 * pay status. ARTIST_ID and URL are read from properties when the class initializes. Every
 * endpoint constant is built from URL at that same moment. setPayStatus keeps payUser and
 * payStatus in step.
 */
package jp.valnovel.android.hsb;

import jp.valnovel.android.hsb.util.PropertiesUtil;

public class MATConfig {

	public static final boolean ALLOW_PROXY = true ;
	
	public static final boolean DEBUG_FIRE = false;
	
	public static final boolean DEBUG_LOG = false;
	
	public static final boolean DEBUG_PROPERTY = false ;
	
	public static String APP_URL = "";
	
	public static String SENDER_ID = "";

	public static String SKU_INFINITE_GAS = "";
	
	/**
	 * Read through PropertiesUtil once, during class initialization.
	 */
	public static int ARTIST_ID = PropertiesUtil.getIntValue("valnovel.base.artistid");
	
	/**
	 * URL stays assignable, but the endpoint constants below copy its value at class
	 * initialization, so assigning URL later does not change them.
	 */
	public static String URL = PropertiesUtil.getValue("valnovel.base.server.url");	

	public static String artistName;// アーティスト名
	
	public static String USER_ID = null;

	public static String USER_TOKEN  = null;
	
	/**
	 * Set by setPayStatus together with payStatus; true for codes 1 and 3.
	 */
	public static boolean payUser = false;   //vip

	public static int payStatus = 0 ;   //1 vip
	
	public static boolean ALLOW_CACHE = false;
	
	/**
	 * Naming MUSIC_MODEL before its declaration works because it is a compile-time constant, so
	 * currentModel starts at 0.
	 */
	public static int currentModel = MATConfig.MUSIC_MODEL;
	
	public static final int MUSIC_MODEL = 0 ;
	
	public static final int M_RADIO_MODEL = 1;
	
	/**
	 * List codes use their own numbering, independent of the model codes above; MUSIC_LIST and
	 * M_RADIO_MODEL both equal 1.
	 */
	public static final int MUSIC_LIST = 1 ;
	
	public static final int MYPLAY_LIST = 0;
	
	public static final int LIVE_LIST = 2 ;
	
	public static final int OFFVOCAL_LIST = 3 ;
	
	public static final int DEMO = 4 ;
	
	public static String TOP_IMAGE_URL = null;
	
	public static String ARTIST_IMAGE_URL = null;
	
	public static String TRANSFER_ID = null;//transfer user id（移行ID）
	
	public static String USER_EMAIL = null;
	
	public static int SCREEN_WIDTH = 0;
	
	public static int SCREEN_HEIGHT = 0;
	
	/**
	 * 用户登录状态信息token
	 */
	public static final String TAG_USETOKEN = "tag_usertoken";
	
	/**
	 * 用户登录状态信息userID
	 */
	public static final String TAG_USEID = "tag_userid";
	
	public static final String TAG_TRANSFERID = "tag_transfer_id";
	
	/**
	 * GOOGLE search URL
	 */
	public static final String GOOGLE_BASEURL = "https://www.google.co.jp/#q=";
	
	/**
	 * This is a bare relative path. PHOTOBOOK_COMMENT_LIST below joins the same path onto URL.
	 */
	public static final String PHOTOBOOK_COMMENT_LIST_URL_PATH = "photobook/comment_list";

	/**
	 * usertype: 0:mail
	 *           1:facebook
	 */
	public static final int TYPE_REGIST_EMAIL = 0;
	
	public static final int TYPE_REGIST_FACEBOOK = 1;
	
	/**
	 * Facebook Login
	 */
	public static final String TAG_FACEBOOK_LOGIN = "tag_facebook_login";	
	
	/**
	 * cloud video URL
	 */
	public static final String CLOUDVIDEO_TOP = URL+"video/top";

	/**
	 * user video collection URL
	 */
	public static final String VIDEO_MY_LIST_TOP = URL+"video/user_video_collect";
	
	/**
	 * account
	 */
	public static final String ACCOUNT_TOP = URL+"account/top";
	/**
	 * Each view endpoint is paired with its matching update endpoint, such as setting and
	 * update_setting.
	 */
	public static final String ACCOUNT_SETTING = URL+"account/setting"; 
	public static final String ACCOUNT_SETTING_UPDATE = URL+"account/update_setting";
	public static final String ACCOUNT_PASSWORD = URL+"account/password"; 
	public static final String ACCOUNT_PASSWORD_UPDATE = URL+"account/update_password"; 
	public static final String ACCOUNT_EMAIL = URL+"account/email"; 
	public static final String ACCOUNT_UPDATE_EMAIL = URL+"account/update_email"; 
	
	/**
	 * ProFile URL
	 */
	public static final String PROFILE_TOP = URL+"profile/top";
	public static final String PROFILE_TOP_DISCOGRAPHY = URL+"profile/discography_list";
	public static final String PROFILE_DISK_DETAIL = URL+"profile/discography_detail";
	public static final String MYWISH_TOP = URL+"policy/index";
	public static final String FEEDBACK_TOP = URL+"feedback/index";
	public static final String FEEDBACK_ACTION = URL+"feedback/do_feed_back";
	
	
	/**
	 * sns URL
	 */
	public static final String SNS_TOP = URL + "sns/index";

	/**
	 * NEWS URL tab
	 */
	public static final String NEWS_TOP  = URL + "news/news_top";
	public static final String NEWS_DETAIL = URL + "news/news_detail";

	/**
	 * schedule URL
	 */
	public static final String SCHEDULE_TOP = URL + "schedule/index";
	public static final String SCHEDULE_MY_LIST_TOP = URL + "schedule/my_schedule_list";
	public static final String SCHEDULE_ADD_TO_MYLIST = URL + "schedule/add_to_my_schedule";
	public static final String SCHEDULE_REMOVE_FROM_MYLIST = URL + "schedule/remove_my_schedule";
	public static final String SCHEDULE_DETAIL = URL + "schedule/schedule_detail" ;


	/**
	 * Livetools shake URL
	 */
	public static final String LIVE_TOOLS_SAVE_SHAKE = URL + "shake/save_shake";
	public static final String LIVE_TOOLS_SHAKE_RANK = URL + "shake/ranking";

	
	/**
	 * blog URL
	 */
	public static final String BLOG_TOP = URL + "blog/top";

	/**
	 * photobook URL
	 */
	public static final String PHOTOBOOK_TOP = URL + "photobook/top";
	public static final String PHOTOBOOK_DETAIL = URL + "photobook/detail";
	/**
	 * This endpoint lives under "like/" rather than "photobook/", though it is grouped here.
	 */
	public static final String PHOTOBOOK_LIKE = URL + "like/add";
	public static final String PHOTOBOOK_COMMENT_LIST = URL + "photobook/comment_list";

	/**
	 * m-PHOTO url
	 */
	public static final String M_PHOTO_TOP = URL + "photoframe/top";
	
	/**
	 * store 
	 */
	public static final String STORE_TOP = URL + "store/top";
	public static final String STORE_ACCESS_HISTORY = URL + "store/write_access_history";
	
	/**
	 * videoplayer
	 */
	public static final String VIDEOPLAYER_TOP = URL + "videoplayer/top";
	public static final String VIDEOPLAYER_PURCHASE = URL + "videoplayer/user_video";
	
    /**
	    * datastate
	    */
		
		    /**
		     * list refresh state: 0: refresh from pulldown
		     *                    1: refresh from footerview click
		     *                    -1: donot refresh
		     */
		
		    public static final int REFRESH_PULLDOWN = 0;

			public static final int REFRESH_PULLUP = 1;	
			
		    public static final int NO_REFRESH = -1;
		
		    /**
		     * MSG SUCCESS: 2000
		     */

			public static final int MSG_SUCCESS = 2000;	
	
			
	/**
	 * share 
	 */
	
	public static final int SHARE_NEWS = 1 ;
	
	public static final int SHARE_SCHEDULE = 2 ;
	
	public static final int SHARE_MUSIC = 3 ;
	
	public static final int SHARE_RADIO = 4 ;
	
	public static final int SHARE_PROFILE = 5 ;
	
	public static final int SHARE_DISCOGRAPHY = 6 ;
	
	public static final int SHARE_MYWISH = 7 ;
	
	/**
	 * Maps a pay code onto both fields. A code of 0 clears payUser. Codes 1 and 3 set payUser and
	 * store the code, so setPayStatus(3) leaves payStatus at 3 and payUser true. Any other value,
	 * such as 2, matches no case and leaves both fields as they were.
	 */
	public static void setPayStatus(int payStatus) {
		switch (payStatus) {
		case 0:
			MATConfig.payUser = false;
			MATConfig.payStatus = 0;
			break;
		case 1:
			MATConfig.payUser = true;
			MATConfig.payStatus = 1;
			break;
		case 3:
			MATConfig.payStatus = 3;
			MATConfig.payUser = true;
			break;
		}
	}
	
}
