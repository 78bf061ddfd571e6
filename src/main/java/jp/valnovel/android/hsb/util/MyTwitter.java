/*
 * Shares app content to Twitter: text through the web tweet intent, and images through a status
 * update sent with the API. The entry points store what they need in fields of the single instance
 * and, when not yet set up, call initTwitter. initTwitter either reuses a token pair saved in
 * DataStoreUtil or fetches a request token and opens TWLoginActivity with the authorization URL
 * and a request type. getAccessToken turns the verifier into an access token and saves it, and
 * callback with the same type resumes the pending share or username lookup. logout clears the
 * tokens, the stored values and the WebView cookies.
 */
package jp.valnovel.android.hsb.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.Valnovel_Test_P2;
import jp.valnovel.android.hsb.activity.TWLoginActivity;
import jp.valnovel.android.hsb.view.MATLoading;

import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * 
 * 封装Twitter的单例工具类
 */
public class MyTwitter {
	
	private final String RELEASE_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private final String RELEASE_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	/**
	 * Consumer credentials, used both for the shared client and for the separate client built in
	 * the private shareImage.
	 */
	private final String CONSUMER_KEY = RELEASE_KEY;
	private final String CONSUMER_SECRET = RELEASE_SECRET;
	
	/**
	 * Keys under which DataStoreUtil keeps the access token and secret; when both are present,
	 * initTwitter skips OAuth.
	 */
	private final String ACCESS_TOKEN_KEY  = "access_key";
	private final String ACCESS_TOKEN_SECRET = "access_secret";
	
	/**
	 * Request types, sent to the login activity as the "type" extra and passed back into callback;
	 * initTwitter also branches on them when stored tokens exist.
	 */
	private final int LOGIN = 0;
	
	private final int SHARE_MSG = 1;

	private final int SHARE_PIC = 2;
	
	private final String tag = "his_twitter";
	
	/**
	 * The one instance; its fields carry a pending share across the login round trip.
	 */
	private static MyTwitter tw = null;
	
	private Twitter twitter;
	
	private RequestToken requestToken = null;
	
	private AccessToken accessToken = null;
	
	/**
	 * URL-encoded text built by createMsg and read later by commit_message.
	 */
	private String share_message = null;
	
	public static final String TW_USER = "tw_username";
	
	private ShareSuccessListener listener;
	
	/**
	 * Context of the last entry call; fetchUsername, the private shareImage and handler all use
	 * it.
	 */
	private Context context = null;
	
	private FetchUsernameListener fetchListener;
	
	private static final String VALNOVEL = "#ValnoVel";
	
	
	/**
	 * Filled from the "link" and "picture" params, URL-encoded by createMsg but left raw by the
	 * private shareImage.
	 */
	private String share_url = null;
	
	private String picture_url = null;
	
	/**
	 * Pending image share, kept by the public shareImage so that initTwitter or
	 * callback(SHARE_PIC) can post it after login.
	 */
	private String shareImgPath = null;
	
	private String artistName = null;
	
	private LinkedHashMap<String, String> params = null;
	
	private MyTwitter(){}
	
	/**
	 * Lazily creates the single instance, so every caller shares its state, including any pending
	 * share.
	 */
	public static MyTwitter getInstance() {
		if (tw == null) {
			tw = new MyTwitter();
		}
		return tw;
	}
	
	public void setListener(ShareSuccessListener listener) {
		this.listener = listener;
	}
	
	public void setFetchListener(FetchUsernameListener listener) {
		this.fetchListener = listener;
	}
	
	/**
	 * 初始化Twitter，已有令牌则直接分享，否则申请请求令牌并启动登录
	 * @param context 上下文对象
	 */
	private void initTwitter(Context context, int type) {
		// A new Twitter object after logout: the process-wide singleton would keep the screen name
		// of the account signed in before.
		if (twitter == null) {
			twitter = new TwitterFactory().getInstance();
			// setOAuthConsumer throws IllegalStateException when a consumer is already set; that
			// case is ignored.
			try {
				twitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
			} catch(IllegalStateException e) {
				// consumer key/secret already set
			}
		}
		
		this.context = context;
		
		// get access token
		final String access_key = getAccessTokenOrSecret(context, ACCESS_TOKEN_KEY);
		final String access_secret = getAccessTokenOrSecret(context, ACCESS_TOKEN_SECRET);
		
		// Stored tokens skip the OAuth round trip and go straight to what this type asks for.
		if(access_key != null && access_secret != null) {
			accessToken = new AccessToken(access_key, access_secret);
			twitter.setOAuthAccessToken(accessToken);
			if (SHARE_PIC == type) {
				shareImage(shareImgPath, artistName, params);
			} else if (SHARE_MSG == type) {
				fetchUsername();
			} else {
				// LOGIN, which comes from twitter_share, ends here and opens the tweet intent with
				// the prepared message.
				commit_message(context);
			}
			
			return;
		} 
		
		// The context must be an Activity; the dialog cannot be cancelled while the request token
		// is fetched.
		final MATLoading loading = new MATLoading((Activity)context);
		loading.setEnableCancel(false);
		loading.show();
		// Fetching the request token is network I/O, so it runs off the calling thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// request token
					requestToken = twitter.getOAuthRequestToken(null);
				} catch (Exception e) {
					// On failure, requestToken keeps its earlier value; if that is null,
					// startLogin below opens nothing.
					e.printStackTrace();
				} finally {
					loading.dismiss();
				}
								
				// now, open the URL of the Authentication Endpoint
				startLogin(context, null, type);
			}
		}).start();
	}
	
	/**
	 * 启动登录
	 *
	 */
	private void startLogin(Context context, String url, int type) {
		// A null url means the request token's authorization URL is used, while commit_message
		// passes a tweet intent URL instead; with neither, no activity is started.
		Intent intent = new Intent();
		intent.setClass(context, TWLoginActivity.class);
		
		if (url  == null) {
			if (null != requestToken) {
				url = requestToken.getAuthorizationURL();
				MATLog.i(tag, url);		
			}
		}
		
		if (null != url) {
			intent.putExtra("url", url);
			// The type tells the login activity which step callback should resume.
			intent.putExtra("type", type);
			context.startActivity(intent);
		}
	}
	
	/**
	 * token访问令牌
	 * token密钥
	 * 目标写入DB
	 */
	private void tw_saveAccessToken(Context context, AccessToken token) {
		// These stored values are what initTwitter and the private shareImage read back.
		DataStoreUtil ds = DataStoreUtil.getInstance(context);
		ds.writeDataToDb(ACCESS_TOKEN_KEY, token.getToken());
		ds.writeDataToDb(ACCESS_TOKEN_SECRET, token.getTokenSecret());
	}
	
	/**
	 *
	 * 提取保存在DB访问令牌或秘密
	 */
	private String getAccessTokenOrSecret(Context context, String str) {
		String token = null;
		
		// A null context, a null or blank key, or a missing entry all give null, which initTwitter
		// treats as not logged in.
		if ((null != context) && (null != str)) {
			if (str.trim().length() > 0) {
				DataStoreUtil ds = DataStoreUtil.getInstance(context);
				token = ds.getDataFromDb(str, null);
			}
		}
		
		return token;
	}
	
	/**
	 * 
	 * 分享调用
	 */
	public void twitter_share(Context context, LinkedHashMap<String, String> params) {
		// Only a non-null accessToken field skips initTwitter; otherwise initTwitter with LOGIN
		// either reuses the stored tokens or starts OAuth, and callback(LOGIN) then sends the
		// message.
		HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_SEND_SNS);
		// createMsg also resets and refills share_url and picture_url, which commit_message uses.
		share_message = createMsg(params);
		if (null != share_message) {
			if (null != accessToken) {
				commit_message(context);
			} else {
				initTwitter(context, LOGIN);
			}
		}
	}
	
	/**
	 * 
	 * 提交信息
	 */
	private void commit_message(Context context) {
		// Example: with link L and picture P, the query becomes text=<msg>P, then a raw newline,
		// then &url=L; a picture alone is sent as url, and with neither the tag is appended to the
		// text.
		String url = "https://twitter.com/intent/tweet?text=";
		
		if (null != share_url && null != picture_url) {
			url += share_message + picture_url + "\n" + "&url=" + share_url;
		} else if (null != share_url) {
			url += share_message + "&url=" + share_url;
		} else if (null != picture_url) {
			url += share_message + "&url=" + picture_url;
		} else {
			url += share_message + VALNOVEL;
		}
		
		startLogin(context, url, SHARE_MSG);
	}


	/**
	 * 创建共享消息
	 */
	private String createMsg(LinkedHashMap<String, String> params){
		// Keys "link" and "picture" (in any case) are pulled out; the other values are joined one
		// per line in map order, then the tag is added. Example: {title:"A", link:"x"} gives
		// "A\n#ValnoVel\n" and share_url "x", both URL-encoded. params must not be null.
		StringBuffer sb = new StringBuffer();
		share_url = null;
		picture_url = null;
		
		if (!params.isEmpty()) {
			Set<String> keys = params.keySet();
			for (Iterator<String> it = keys.iterator(); it.hasNext();) {
				String key = it.next();
				if (key.equalsIgnoreCase("link")) {
					share_url = params.get(key);
					continue;
				} if (key.equalsIgnoreCase("picture")) {
					picture_url = params.get(key);
					continue;
				}
				sb.append(params.get(key) + "\n");
			}
		}		
		
		sb.append(VALNOVEL + "\n");
		
		String result = null;
		// The tag is always appended, so this test passes; result is null only if UTF-8 encoding
		// throws.
		if (null != sb && sb.length() > 0) {
			try {
				result = URLEncoder.encode(sb.toString(), "utf-8");
				
				if(null != share_url) {
					share_url = URLEncoder.encode(share_url, "utf-8");
				}
				
				if(null != picture_url) {
					picture_url =  URLEncoder.encode(picture_url, "utf-8");
				}
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}

	/**
	 * auth登录返回回调
	 */
	public void callback(int type, String code) {
		// LOGIN fetches the name and sends the pending message, SHARE_MSG only fetches the name,
		// and SHARE_PIC posts the image stored by the public shareImage; any other value does
		// nothing.
		switch (type) {
			case LOGIN:
				fetchUsername();
				commit_message(context);
				break;
			
			case SHARE_MSG:
				fetchUsername();
				break;
			
			case SHARE_PIC:
				shareImage(shareImgPath, artistName, params);
				break;
		}
	}
	
	/**
	 * 根据请求令牌获得认证令牌
	 */
	public AccessToken getAccessToken(Context context, String oauthVerifier) {
		// Exchanges the request token and verifier only when no token is cached, a client exists
		// and a verifier is given. A TwitterException leaves null and stores nothing, and a cached
		// token is returned as it is.
		if (null == accessToken) {
			if (null != twitter) {
				if (null != oauthVerifier) {
					try {
						accessToken = twitter.getOAuthAccessToken(requestToken, oauthVerifier);
						// Saving the token lets later sessions skip OAuth in initTwitter.
						tw_saveAccessToken(context, accessToken);
					} catch (TwitterException e) {
						MATLog.e("MyTwitter.getAccessToken", "Failed to get tw access token.");
						e.printStackTrace();
					}
				}
			}
		}
		
		return accessToken;
	}
	
	private void fetchUsername() {
		// A blank placeholder is stored first, so an entry exists while the lookup runs; it is
		// replaced only when a name arrives.
		DataStoreUtil.getInstance(context).writeDataToDb(TW_USER, " ");
		// getScreenName is network I/O; the listener is then called on this worker thread, not on
		// the caller's thread.
		new Thread() {
			@Override
			public void run() {
				try {
					String name = twitter.getScreenName();
					MATLog.d(tag, "screen name : " + name);
					
					if(null != name) {
						DataStoreUtil.getInstance(context).writeDataToDb(TW_USER, name);						
						if(null != fetchListener) {
							fetchListener.fetchUsername(name);
						}
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (TwitterException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Always returns null, and the name arrives later through the listener. The lookup starts only
	 * when no client exists, through initTwitter with SHARE_MSG, so nothing is fetched when a
	 * client is already present.
	 */
	public String tw_getUsername(Context context, FetchUsernameListener listener) {
		String userName = null;
		fetchListener = listener;
		if (twitter == null) {
			initTwitter(context, SHARE_MSG);
			return userName;
		} 
		
		return userName;
	}
	
	/**
	 * Clears the client, both tokens, the stored token pair, the username and the WebView cookies,
	 * so the next share must log in again.
	 */
	public void logout(Context context) {
		if(twitter != null) {
			twitter.setOAuthAccessToken(null);
			twitter.shutdown();
			twitter = null;
		}
		
		if(requestToken != null) {
			requestToken = null;
		}
		
		if(accessToken != null) {
			accessToken = null;
		}
		
		DataStoreUtil ds = DataStoreUtil.getInstance(context);
		ds.removeDataFromDb(ACCESS_TOKEN_KEY);
		ds.removeDataFromDb(ACCESS_TOKEN_SECRET);
		ds.removeDataFromDb(TW_USER);
	
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		
		System.gc();
	}
	
	/**
	 * tweet an image
	 * 
	 * @param imagePath path of the image to attach
	 * @param params
	 */
	public void shareImage(Context context, String imagePath, String artistName, LinkedHashMap<String, String> params) {
		// The inputs are kept in fields so that initTwitter or callback(SHARE_PIC) can post them
		// after login; with a token already in memory, the image is posted at once.
		HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_SEND_SNS);
		
		this.context = context;
		this.shareImgPath = imagePath;
		this.artistName = artistName;
		this.params = params;
		if (null == accessToken) {
			initTwitter(context, SHARE_PIC);
		} else {
			shareImage(imagePath, artistName, params);
		}
	}
	
	private void shareImage(String imagePath, String artistName, LinkedHashMap<String, String> params) {
		// Reads the token pair from storage rather than from the accessToken field, and builds a
		// separate client with it, leaving the shared client unchanged.
		final String access_key = getAccessTokenOrSecret(context, ACCESS_TOKEN_KEY);
		final String access_secret = getAccessTokenOrSecret(context, ACCESS_TOKEN_SECRET);
		
		ConfigurationBuilder builder = new ConfigurationBuilder()
		  .setOAuthConsumerKey(CONSUMER_KEY)
		  .setOAuthConsumerSecret(CONSUMER_SECRET)
		  .setOAuthAccessToken(access_key)
		  .setOAuthAccessTokenSecret(access_secret);
		
		Configuration conf = builder.build();
		
		TwitterFactory tf = new TwitterFactory(conf);
		final Twitter twitter = tf.getInstance();
		String message;
		share_url = null;
		picture_url = null;
		// With params, "link" and "picture" are pulled out as in createMsg but stay unencoded, and
		// the other values go one per line.
		if (null != params && !params.isEmpty()) {
			StringBuffer sb = new StringBuffer();
			Set<String> keys = params.keySet();
			for (Iterator<String> it = keys.iterator(); it.hasNext();) {
				String key = it.next();
				if (key.equalsIgnoreCase("link")) {
					share_url = params.get(key);
					continue;
				} if (key.equalsIgnoreCase("picture")) {
					picture_url = params.get(key);
					continue;
				}
				sb.append(params.get(key) + "\n");
			}
			
			// use the cached picture if it has been loaded, otherwise share its URL
			if (null != picture_url && new File(StorageUtils.getIndividualCacheDirectory(context.getApplicationContext()) + File.separator + picture_url.hashCode()).exists()) {
				imagePath = StorageUtils.getIndividualCacheDirectory(context.getApplicationContext()) + File.separator + picture_url.hashCode();
			} else if (null != picture_url) {
				MATLog.e(Valnovel_Test_P2.TAG, "image not load complete! share image url! ");
				sb.append(picture_url + "\n");
			}
			
			if (null != share_url) {
				sb.append(share_url + "\n");
			}
			
			sb.append(VALNOVEL + "\n");
			message = sb.toString();
			
			// Text over 140 characters goes through trimMessage, which keeps the tail that starts
			// at the link.
			if (message.length() > 140) {
				message = trimMessage(message);
			}
		} else if (null != artistName) {
			// Without params, an artist name gives the artist, the app URL and the tag; with
			// neither, nothing is posted.
			message = artistName + "\n" + MATConfig.APP_URL + "\n" + VALNOVEL;
		} else {
			
			MATLog.e(Valnovel_Test_P2.TAG, "share params error!");
			return;
		}
		
		final StatusUpdate status = new StatusUpdate(message);
		// A null imagePath posts the text only.
		if(imagePath != null) {
			status.setMedia(new File(imagePath));
		}
		
		// This dialog can be cancelled, unlike the one in initTwitter.
		final MATLoading loading = new MATLoading((Activity)context);
		loading.setEnableCancel(true);
		loading.show();
		
		// updateStatus runs off the calling thread; its outcome string goes through handler, so
		// the Toast is shown on the handler's thread.
		new Thread(){
			public void run() {
				String resultS = null;
				try{
					Status result = twitter.updateStatus(status);
					resultS = "Success updateStatus!";
					MATLog.d("twitter.updateStatus", result.getText());
				}catch(TwitterException e){
					// A TwitterException without a message still gives a readable toast.
					if (null == e.getMessage() || e.getMessage().isEmpty()) {
						resultS = "fail updateStatus";
					} else {
						resultS = e.getMessage();
					}
				}finally {
					Message msg = Message.obtain();
					msg.what = 0;
					msg.obj = resultS;
					handler.sendMessage(msg);
					if(loading != null) {
						loading.dismiss();
					}
				}
			}
		}.start();
	}
	
	/**
	 * 将消息截断到140字以内，尽量保留链接部分
	 */
	private String trimMessage(String message) {
		// Keeps everything from the first "http" behind "..." and fills the rest from the start.
		// Example: a 200-char text with "http" at 150 gives a 53-char tail plus the first 87
		// chars, 140 in all. If there is no link, or the tail is 140 or more, the text becomes the
		// first 129 chars plus "...#ValnoVel\n". This relies on the caller passing more than 140
		// characters.
		int index = message.indexOf("http");
		String substring = null;
		
		if (-1 != index) {
			substring = "..." + message.substring(index);
			
			if (substring.length() < 140) {
				String firstString = message.substring(0, 140 - substring.length());
				return firstString + substring;
			}
		} 
		// The suffix is 13 characters long, so 127 characters are taken from the start.
		substring = "...#ValnoVel\n";
		String firstString = message.substring(0, 140 - substring.length());
		return firstString + substring;
	}
	
	
	/**
	 * Built with the no-argument constructor, it is bound to the looper of the thread that creates
	 * the instance; a message with what 0 shows msg.obj as a long Toast using the context field.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 0:
				Toast.makeText(context, (String)msg.obj, Toast.LENGTH_LONG).show();
				break;
			}
		}	
	};
	
	/**
	 * 
	 * @category 用户名观察员获取
	 *
	 */
	public interface FetchUsernameListener {
		/**
		 * @param name
		 */
		public void fetchUsername(String name);
	}
	
	/**
	 * 
	 * @category 共享成功听众
	 *
	 */
	public interface ShareSuccessListener {
		/**
		 * @param result
		 */
		public void shareListener(boolean result);
	}

}
