/*
 * Runs one of three Facebook actions for the app (fetching the signed-in user's profile, posting
 * through a feed dialog, or uploading a photo) once a session holding the publish permission is
 * open. Each public entry point saves its inputs (currentAction, params, bitmap or emailCallback)
 * and calls onClickLogin. The login or permission result comes back through onActivityResult into
 * the SDK session, which fires SessionStatusCallback, and that callback dispatches to shareMsg,
 * getEmail or uploadImage. The hosting Activity must forward onStart, onStop and onActivityResult,
 * and context must be an Activity because it is cast for every login and permission request.
 */
package jp.valnovel.android.hsb.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import jp.valnovel.android.hsb.MATConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFacebook {
	
	// =================================================================
	// ==  Constant Member
	// =================================================================
	private final String tag = "fb";
	/**
	 * One of these codes is held in currentAction so the status callback knows which flow to
	 * resume after login.
	 */
	private final int INVALID = -1; 			// action: invalid
	private final int EMAIL = 0;				// action: share email
	private final int SHARE_MSG = 1; 			// action: share message
	private final int SHARE_IMAGE = 2;			// action: share picture
	/**
	 * onActivityResult only forwards results carrying this code or the SDK's default authorize
	 * code, so login and permission screens must be started with one of the two.
	 */
	private final int REQUEST_CODE_FB = 4000;	// request code for fb login / permission activities

    /**
     * The only permission requested, both when a session is opened and before getEmail or
     * uploadImage run through fetchPermission.
     */
    private final List<String> PERMISSIONS = Arrays.asList("publish_actions");  // FB publish request.
    private static final String VALNOVEL = "#ValnoVel";
    
	// =================================================================
	// ==  Public Member
	// =================================================================
	
	/*
	 * facebook share json data params
	 */
    public static final String FB_NAME = "name";                     // [必須] アクション名
    public static final String FB_CAPTION = "caption";               // [必須] キャプション
    public static final String FB_DESCRIPTION = "description";       // [任意] フィード投稿に表示される説明文
    public static final String FB_MESSAGE = "message";               // [任意] 投稿に関連してユーザーがコメントできるテキスト
    public static final String FB_PICTURE = "picture";               // [任意] フィードに表示されるサムネイルのURL
    public static final String FB_LINK = "link";                     // [任意] 投稿のリンク先。JavaScript SDKでいうデフォルトのhref（通常はnameタグ）。
    public static final String FB_SOURCE = "source";                 // [任意] フィード投稿に追加される動画やFlashのリンク。.swf/.mp3など。
    
    /**
     * Data-store key that obtainUserInfo writes the user's name under and onClickLogout removes.
     */
    public static final String FB_EMAIL = "fb_email";
    /**
     * Called from obtainUserInfo after a successful me request, with the returned user (checked
     * for null only after this call) and the session's current access token.
     */
    public interface UserInfoCallback {
    	void obtainUserInfo(GraphUser user, String token);
    }
    
	// =================================================================
	// ==  Private Member
	// =================================================================
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	
	/*
	 * facebook action status holder 
	 */
	private int currentAction = INVALID;
	
	/*
	 * status callback bundle 
	 */
	private boolean pendingEmailReauthorization = false;	// true: get email action is pending, due to reauthorize
	private boolean pendingPublishReauthorization = false;	// true: publish action is pending, due to reauthorize
	/**
	 * Set when an image upload is waiting on a permission grant, so the OPENED_TOKEN_UPDATED state
	 * reruns uploadImage.
	 */
	private boolean pendingPublishActionReauthorization = false;
	
	/*
	 * params for fb share action
	 */
	private HashMap<String, String> params;
	/**
	 * Set only by fb_getEmail and never cleared, so a later shareMsg, which also calls
	 * obtainUserInfo, invokes it again.
	 */
	private UserInfoCallback emailCallback;
	
	/*
	 * facebook page content holder 
	 */
	private Context context = null;
	
	// =================================================================
	// ==  Constructor Method
	// =================================================================
	public MyFacebook(Context context) {
		// Must be an Activity: getRequest, onClickLogin, fetchPermission and onActivityResult cast
		// it, and any other Context fails with ClassCastException there.
		this.context = context;
	}

	// =================================================================
	// ==  Private Methods
	// =================================================================
	/**
	 * Create a open session request.
	 * @return
	 */
	private Session.OpenRequest getRequest() {
		Session.OpenRequest request = new Session.OpenRequest((Activity) context);
        // SUPPRESS_SSO makes the SDK log in through its web dialog instead of single sign-on
        // through the Facebook app.
        request.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
        request.setPermissions(PERMISSIONS);
        // Routes every state change of the opened session into SessionStatusCallback, which is how
        // the saved action gets resumed.
        request.setCallback(statusCallback);
        return request;
	}
	
	/**
	 * Create a relative default session.
	 */
	private Session init() {
		// Reuses an existing active session; otherwise a new one is built from context and made
		// active so later getActiveSession calls find it.
		Session session = Session.getActiveSession();
		if (session == null || session.getAccessToken() == "") {
    		session = new Session(context);
    		Session.setActiveSession(session);
    		MATLog.d(tag, "fb session state : "+session.getState());
            // A session that loaded a cached token is opened for publish right away, so the status
            // callback can fire without showing a login screen.
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
            	session.openForPublish(getRequest());
            } 
    	}
		// The returned session may still be unopened; onClickLogin decides how to open it.
		return session;
	}
	
	public void fb_getEmail(UserInfoCallback cb){
		// The profile arrives later and asynchronously, through cb, once the session opens and the
		// permission check passes.
		currentAction = EMAIL;
		this.emailCallback = cb;
		onClickLogin();
	}
	
	/**
	 * Upload photo to facebook.
	 * @param img
	 */
	public void fb_shareImage(Bitmap img, String name, String description) {
		HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_SEND_SNS);
		currentAction = SHARE_IMAGE;
		// Kept in a field because the upload happens later, from the status callback, not from
		// this call.
		bitmap = img;
		// Only caption and message are stored; uploadImage reads only FB_MESSAGE from these
		// params.
		HashMap<String,String> param = new HashMap<String, String> ();
		param.put(MyFacebook.FB_CAPTION, name);
		param.put(MyFacebook.FB_MESSAGE, description);
		this.params = param;
		onClickLogin();
	}
	
	/**
	 * Share a feed to fb user's wall.
	 * @param params [name] アクション名
	 * [caption] キャプション
	 * [description] フィード投稿に表示される説明文
	 * [message] 投稿に関連してユーザーがコメントできるテキスト
	 * [picture] フィードに表示されるサムネイルのURL
	 * [link] 投稿のリンク先。JavaScript SDKでいうデフォルトのhref（通常はnameタグ）。
	 * [source] フィード投稿に追加される動画やFlashのリンク。.swf/.mp3など。
	 */
	public void fb_shareMsg(HashMap<String, String> params) {
		HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_SEND_SNS);
		MATLog.d(tag, "fb share msg.");
		currentAction = SHARE_MSG;
		// Stored as given and read later in shareMsg, so FB_NAME and FB_CAPTION should be present;
		// missing ones go into the dialog as null.
		this.params = params;
		onClickLogin();
	}
	
    /**
     * Share a feed built from the stored params to fb user's wall.
     */
	private void shareMsg() {
		Session session = Session.getActiveSession();
    	// fetch user info - [optional]. 
    	if (session != null) {
    		// Runs the me request asynchronously, alongside the dialog, which also refreshes the
    		// stored name and calls emailCallback if one is set.
    		obtainUserInfo(session);
    		// Cleared before posting so a later OPENED_TOKEN_UPDATED does not open the dialog a
    		// second time.
    		pendingPublishReauthorization = false;
    		// share feed.
    		Bundle upData = new Bundle();
    		upData.putString(FB_NAME, params.get(FB_NAME));
            upData.putString(FB_CAPTION, params.get(FB_CAPTION));
            // Newlines become empty center tags and the tag line is appended after one more, e.g.
            // "a\nb" becomes "a<center></center>b<center></center>#ValnoVel"; with no description
            // only "#ValnoVel" is sent.
            if(params.get(FB_DESCRIPTION) != null)
            	upData.putString(FB_DESCRIPTION, params.get(FB_DESCRIPTION).replace("\n", "<center></center>") + "<center></center>" + VALNOVEL);
            else
            	upData.putString(FB_DESCRIPTION, VALNOVEL);
            // The picture falls back to MATConfig.ARTIST_IMAGE_URL, and then to an empty string
            // when that is null too.
            upData.putString(FB_PICTURE, params.get(FB_PICTURE) == null ? MATConfig.ARTIST_IMAGE_URL == null ? "" : MATConfig.ARTIST_IMAGE_URL : params.get(FB_PICTURE));
            if(params.get(FB_LINK) != null)
            	upData.putString(FB_LINK, params.get(FB_LINK));
            if(params.get(FB_SOURCE) != null)
            	upData.putString(FB_SOURCE, params.get(FB_SOURCE));
            if(upData != null) {
            	final WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(context, Session.getActiveSession(), upData))
            				 .build();
            	feedDialog.setOnCompleteListener(new WebDialog.OnCompleteListener() {
            		public void onComplete(Bundle values, FacebookException error) {
            			// The listener dismisses the dialog itself before reporting the outcome.
            			if(feedDialog != null && feedDialog.isShowing()) {
            				feedDialog.dismiss();
            			}
            			// A completed dialog with no post_id means the user closed it without
            			// posting; a successful post shows no toast.
            			if (error == null) {
                            final String postId = values.getString("post_id");
                            if (postId == null) {
                                Toast.makeText(context.getApplicationContext(), "Publish cancelled", Toast.LENGTH_SHORT).show();
                            }
                        } else if (error instanceof FacebookOperationCanceledException) {
                            Toast.makeText(context.getApplicationContext(), "Publish cancelled", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context.getApplicationContext(), "Error posting story", Toast.LENGTH_SHORT).show();
                        }
            		}
            	});
            	feedDialog.show();
            }
    	}
	}
	
	private void resetAction() {
		// Only getEmail calls this, so after a share currentAction stays set and a later OPENED
		// state runs that share again.
		currentAction = INVALID;
	}

	// =================================================================
	// ==  Events
	// =================================================================
    private void onClickLogin() {
        Session session = Session.getActiveSession();
        // A missing session or an empty token sends us through init, which may already open a
        // cached-token session.
        if(session == null || "".equals(session.getAccessToken()))
        	session = init();
       
        // A session that is neither opened nor closed (for example just created) is opened here;
        // the email path also tags the request with REQUEST_CODE_FB, while the others use the SDK
        // default code, which onActivityResult accepts too.
        if (!session.isOpened() && !session.isClosed()) {	// check session state
        	if(currentAction == EMAIL) {
        		session.openForPublish(getRequest()
        							.setCallback(statusCallback)
        							.setRequestCode(REQUEST_CODE_FB));
        	} else {
        		session.openForPublish(getRequest());
        	}
        } else {
        	// Opened or closed sessions go through Session.openActiveSession with login UI
        	// allowed, and its state changes also reach statusCallback.
        	Session.openActiveSession((Activity) context, true, statusCallback);
        }
    }
    /**
     * Close the active session.
     */
    public void onClickLogout() {
    	Session session = Session.getActiveSession();
    	if(session == null) {
			session = init();
		}
        if (!session.isClosed()) {
        	// The stored name and the WebView cookies are cleared first, so the next web login
        	// does not reuse the previous account.
        	DataStoreUtil.getInstance(context).removeDataFromDb(FB_EMAIL);
        	clearCookies();
            session.closeAndClearTokenInformation();
            session.close();
        }
    }

    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        // Returns true for an empty subset; each element is looked up with contains in the
        // superset.
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Requests the missing permissions; returns true when all are already granted.
     */
    private boolean fetchPermission(List<String> targetPermission) {
        boolean permissionRequested = false;
        Session session = Session.getActiveSession();
        if(session != null) {
        	List<String> permissions = session.getPermissions();
            // Example: a session granted only "public_profile" lacks "publish_actions", so the
            // pending flag for the current action is set and a publish permission request is
            // started.
            if (!isSubsetOf(targetPermission, permissions)) {
            	// With currentAction INVALID no pending flag is set, so the grant will not resume
            	// anything.
            	switch(currentAction) {
            	case EMAIL:
            		pendingEmailReauthorization = true;
            		break;
            	case SHARE_MSG:
            		pendingPublishReauthorization = true;
            		break;
            	case SHARE_IMAGE:
            		pendingPublishActionReauthorization = true;
            		break;
            	}
            	Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest((Activity) context, targetPermission);
                newPermissionsRequest.setRequestCode(REQUEST_CODE_FB);
                session.requestNewPublishPermissions(newPermissionsRequest);
                permissionRequested = true;
            }
        }
        // True means no request was needed, which includes a null session; false means the action
        // must wait for OPENED_TOKEN_UPDATED.
        return !permissionRequested;
    }
    
    /**
     * Fetch the user info once the required permissions are granted.
     */
    private void getEmail() {
    	// When a permission request was started this returns without fetching; the status callback
    	// calls getEmail again after the grant.
    	if(fetchPermission(PERMISSIONS)) {
    		Session session = Session.getActiveSession();
    		if (session != null) {
    			pendingEmailReauthorization = false;
    			obtainUserInfo(session);
    			resetAction();
    		}
    	}
    }
    
	private void obtainUserInfo(final Session session) {
		Request request = Request.newMeRequest(session,new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {
				// An error is only shown as a toast; the callback and the data store are skipped
				// in that case.
				if (response.getError() != null) {
					Toast.makeText(context.getApplicationContext(), response.getError()
							.getErrorMessage(), Toast.LENGTH_LONG).show();
				} else {
					if(emailCallback != null) {
						emailCallback.obtainUserInfo(user, session.getAccessToken());
					}
					if(user != null) {
						MATLog.d(tag, "use info : " + user.toString());
						// Stores the user's name, not an email, under FB_EMAIL; a null name is
						// written as a single space.
						DataStoreUtil.getInstance(context).writeDataToDb(FB_EMAIL, user.getName() == null ? " " : user.getName());
					}
				}
			}
		});
		request.executeAsync();
	}

    // =================================================================
    // ==  Open/Stop Facebook session
    // =================================================================
    public void onStart() {
    	MATLog.d(tag, "fb start."+statusCallback.toString());
    	Session session = Session.getActiveSession();
        if (session != null) {
        	// Attaches the callback only to a session that already exists when the Activity
        	// starts; onStop detaches it again.
        	session.addCallback(statusCallback);
        }
    }
    
    public void onStop() {
    	MATLog.d(tag, "fb stop");
    	Session session = Session.getActiveSession();
        if (session != null) {
        	session.removeCallback(statusCallback);
        }
    }

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_CODE_FB
				|| requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
			MATLog.d(tag, "fb onActivityResult");
			Session session = Session.getActiveSession();
			if (session != null) {
				// Passing the result back lets the SDK finish the login or permission flow, which
				// then fires statusCallback with the new state.
				session.onActivityResult((Activity) context, requestCode, 
						resultCode, data);
			}

		}
	}		


	private class SessionStatusCallback implements Session.StatusCallback {
        public void call(Session session, SessionState state, Exception exception) {
        	MATLog.i(tag, "fb status callback : "+state.name());
        	// A fresh OPENED state runs whichever action was saved; any other state only resumes a
        	// pending action when the token was updated by a permission grant, checked in the
        	// order message, email, image.
        	if(state.equals(SessionState.OPENED)) {
        		if(currentAction == SHARE_MSG) 
        			shareMsg();
        		else if(currentAction == EMAIL)
        			getEmail();
        		else if(currentAction == SHARE_IMAGE)
        			uploadImage(bitmap);
        	} else {
        		if(pendingPublishReauthorization && state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
        			shareMsg();
        		} else if(pendingEmailReauthorization && state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
        			getEmail();
        		} else if(pendingPublishActionReauthorization && state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
        			uploadImage(bitmap);
        		}
        	}
        }
    }
	
	public void clearCookies() {
	       // The sync manager is created before CookieManager is used, as older WebView versions
	       // require.
	       CookieSyncManager.createInstance(context);   
	       CookieManager cookieManager = CookieManager.getInstance();
	       cookieManager.removeAllCookie();
	}
	
	// === upload photo to facebook ===
	Bitmap bitmap = null;
	
    /**
     * params must already be set (fb_shareImage does this) because FB_MESSAGE is read from it
     * below; it returns early and waits for the callback when permission is still missing.
     */
    public void uploadImage(Bitmap img){
    	if(fetchPermission(PERMISSIONS)) {
    		Session session = Session.getActiveSession();
    		if (session != null) {
    			pendingPublishActionReauthorization = false;
        		// The response is only logged; a JSON "id" in the graph object is treated as a
        		// successful upload.
        		Request.Callback callback = new Request.Callback() {
				    public void onCompleted(Response response) {
				    	FacebookRequestError error = response.getError();
				        if (error != null) {
				        	MATLog.i(tag, error.getErrorMessage());
				        } else {
				        	MATLog.d(tag, "fb response data : " + response.toString());
				        	GraphObject go = response.getGraphObject();
				        	if(go == null) {
				        		MATLog.d(tag, "fb response null");
				        	} else {
				        		JSONObject jso = response.getGraphObject().getInnerJSONObject();
					        	String msgID = null;
					        	try {
					        		msgID = jso.getString("id");
									
								} catch (JSONException e) {
									MATLog.i(tag, "JSON error " + e.getMessage());
								}
					        	if(msgID != null)
					        		MATLog.d("", "fb submit successed.");
				        	}
				    	
				        }
				    }
				};
				Bundle upData = new Bundle();
				
				StringBuffer msg = new StringBuffer();
				msg.append(params.get(FB_MESSAGE) == null ? "" : params.get(FB_MESSAGE));
				// The message is the caller's text, the app URL and the tag on separate lines,
				// e.g. "hi" gives "hi\n" + APP_URL + "\n#ValnoVel". A missing message adds no text.
				msg.append("\n" + MATConfig.APP_URL + "\n");
				msg.append(VALNOVEL);
				upData.putString(FB_MESSAGE, msg.toString());
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value of 100 has no effect on the bytes.
				img.compress(Bitmap.CompressFormat.PNG, 100, baos);
				byte[] data = baos.toByteArray();
				if(data != null)
					upData.putByteArray("source", data);
				// Posting the image bytes as "source" to me/photos uploads them as a photo, with
				// the message as its caption text.
				String graphPath = "";
				if(data != null)
					graphPath = "me/photos";
				else graphPath = "me/feed";
				if(upData != null) {
					Request request = new Request(Session.getActiveSession(), 
						    graphPath, upData, 
						    HttpMethod.POST, 
						    callback);

					// The POST runs on the SDK's async task, so this method returns before the
					// upload completes and the callback above reports the result.
					RequestAsyncTask task = new RequestAsyncTask(request);
					task.execute();
				}
    		}
    	}
    }
}
