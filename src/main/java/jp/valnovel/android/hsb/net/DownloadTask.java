/*
 * Runs one encrypted HTTP request off the UI thread and routes the server's reply. onPreExecute
 * checks connectivity and shows either an offline dialog, which also skips the request when
 * showErrorDialog is set, or an optional loading view. doInBackground sends params[0] and
 * params[1] through HttpClient.doGetInEncrypt, and onPostExecute hides the loading view, parses
 * the body into a Response and branches on its status code. Success and unrecognised replies reach
 * the ResponseListener, "0403" logs the user out, and the listed error codes end in a dialog.
 * mapParams2String is a separate static helper that builds a URL-encoded query string from a map.
 */
package jp.valnovel.android.hsb.net;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.Valnovel_Test_P2;
import jp.valnovel.android.hsb.activity.MainActivity;
import jp.valnovel.android.hsb.activity.StartActivity;
import jp.valnovel.android.hsb.fragment.account.AccountMemberFragment;
import jp.valnovel.android.hsb.response.Response;
import jp.valnovel.android.hsb.util.DataStoreUtil;
import jp.valnovel.android.hsb.util.GsonUtils;
import jp.valnovel.android.hsb.util.MATLog;
import jp.valnovel.android.hsb.util.NetWorkUtil;
import jp.valnovel.android.hsb.util.ScreenManager;
import jp.valnovel.android.hsb.view.MATAlertDialog;
import jp.valnovel.android.hsb.view.MATLoading;
import jp.valnovel.android.ia.R;

public class DownloadTask extends AsyncTask<String, Integer, String> {
   	private ResponseListener responseListener;
    private MATLoading loadingView;
    /**
     * Cleared only in onPreExecute when offline with showErrorDialog set; doInBackground then
     * skips the request and returns null.
     */
    private boolean connected = true;
    private boolean showLoading = true;
    private boolean showErrorDialog = true;
    private Activity activity;
    /**
     * Read in doInBackground, so setPost must be called before execute() to take effect.
     */
    private boolean isPost;
    /**
     * Same as the four-argument constructor with showErrorDialog true, so an offline device gets
     * the settings dialog instead of a request.
     */
    public DownloadTask(Activity activity, ResponseListener listener, boolean showLoading) {
        this.activity = activity;
        this.responseListener = listener;
        this.showLoading = showLoading;
        this.showErrorDialog = true;
    }

    public DownloadTask(Activity activity, ResponseListener listener, boolean showLoading, boolean showErrorDialog) {
        this.activity = activity;
        this.responseListener = listener;
        this.showLoading = showLoading;
        this.showErrorDialog = showErrorDialog;
    }
	public void setPost(boolean isPost) {
		this.isPost = isPost;
	}
    @Override
    protected void onPreExecute() {
        // Offline with showErrorDialog false falls through to the loading branch and still
        // attempts the request.
        if(!NetWorkUtil.isNetworkConnected(activity) && showErrorDialog) {
            connected = false;
            MATAlertDialog.showAlertDialog(activity, null, R.string.error_3g_msg, R.string.error_3g_title, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent;
                    // Newer SDKs open wireless settings by intent action; up to GINGERBREAD_MR1
                    // the settings component is named explicitly.
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                        intent = new Intent("android.settings.WIRELESS_SETTINGS");
                    } else {
                        intent = new Intent();  
                        ComponentName component = new ComponentName("com.android.settings","com.android.settings.WirelessSettings");  
                        intent.setComponent(component);  
                        intent.setAction("android.intent.action.VIEW");
                    }
                    activity.startActivity(intent);
                    dialog.dismiss();
                }
            }, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else if(showLoading){
            // loadingView stays null when showLoading is false or the offline dialog was shown,
            // which is why both dialog helpers check for null.
            loadingView = new MATLoading(activity);
            showProDialog();
        }
    }
    
    @Override
    protected String doInBackground(String... params) {
        String result = null;
        if(connected) {
			HttpClient client = new HttpClient();
			if (isPost) {
				client.setPost(true);
			}
        	// Needs at least two params; fewer throws ArrayIndexOutOfBoundsException on the
        	// background thread. The third argument is passed as null.
        	result = client.doGetInEncrypt(params[0], params[1],null);
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

    }

    @Override
    protected void onPostExecute(String result) {
        // Runs first on every path so the loading view is hidden before any error dialog or
        // listener callback.
        dismissProDialog();
        if(result != null) {
			MATLog.d(Valnovel_Test_P2.TAG, result);
			// If string2Obj returns null, the raw text still goes to the listener through the
			// outer else.
			final Response res = GsonUtils.string2Obj(result, Response.class);
			if (res != null) {
                // On status "0200" the payment status is stored in MATConfig before the listener
                // runs, so the listener sees the updated value.
                if("0200".equals(res.getStatus())) {
					final int paymentStatus = res.getPayment_status();
					MATConfig.setPayStatus(res.getPayment_status());
					if (activity instanceof MainActivity) {
						// Per-user marker keyed by USER_ID: -1 when nothing is stored, 3 after the
						// ten_free_day notice, 0 after the ten_free_day_over notice.
						final int firstLogin = DataStoreUtil.getInstance(activity).getIntFromDb(MATConfig.USER_ID, -1);
						// Example: paymentStatus 3 with no marker writes 3 and shows the notice;
						// the next reply reads 3 and skips it.
						if (paymentStatus == 3 && firstLogin == -1) {
							DataStoreUtil.getInstance(activity).writeIntToDb(MATConfig.USER_ID, 3);
							MATAlertDialog.showAlertDialog(activity,
									activity.getString(R.string.ten_free_day_message),
									activity.getString(R.string.ten_free_day_title));
						} else if (paymentStatus == 0 && MATConfig.USER_ID != null && (firstLogin == 3 || firstLogin == -1)) {
							// Reached when paymentStatus is 0 and the marker is 3 or -1; writing 0
							// keeps this dialog from appearing again for that user.
							DataStoreUtil.getInstance(activity).writeIntToDb(MATConfig.USER_ID, 0);
							MATAlertDialog.showAlertDialog(activity, null,
									R.string.ten_free_day_over_message,
									R.string.ten_free_day_over_title, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											 Fragment fragment = new AccountMemberFragment();
										    ((MainActivity) activity).replace(fragment);
										}
									}, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();

											// The local activity below is the current MainActivity
											// from ScreenManager, shadowing the task's field;
											// every other activity is popped first.
											if (ScreenManager.getScreenManager().containsMainActivity()) {
												ScreenManager.getScreenManager().popAllActivityWithOutMain();
												MainActivity activity = (MainActivity) ScreenManager
														.getScreenManager().currentActivity();
												FragmentManager fm = activity.getSupportFragmentManager();
												int count = fm.getBackStackEntryCount();
												// Calls back() count-1 times to leave one back-stack
												// entry, e.g. count 4 calls it for i = 4, 3, 2.
												for (int i = count; i > 1; i--) {
													activity.back();
												}
											}
										}
									}, "Go", "Not now");
						}
					}
                    // Called for every "0200" reply, whether or not a dialog was shown or the
                    // activity is a MainActivity.
                    responseListener.onResponse(result);
                } else if("0403".equals(res.getStatus())) {
                    // Status "0403" closes every other activity, stops playback, clears the stored
                    // user id and token and restarts at StartActivity; the listener is not called.
                    ScreenManager.getScreenManager().popAllActivityWithOutCurrent();
					Valnovel_Test_P2.getInstance().getPlayerEngineInterface().stop();
                    DataStoreUtil.getInstance(activity).setDataInDb("tag_userid", null);
                    DataStoreUtil.getInstance(activity).setDataInDb("tag_usertoken", null);
                    Intent intent = new Intent(activity,StartActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
				} else if ("0011".equals(res.getStatus())) {
					// This and the following error statuses show a dialog and end there without
					// notifying the listener; only "0011" uses the server's own message.
					MATAlertDialog.showAlertDialog(activity, res.getMessage(),
							activity.getString(R.string.disabled_account_title));
                } else if("0001".equals(res.getStatus())) {
                    MATAlertDialog.showAlertDialog(activity, R.string.param_error, R.string.error);
                } else if("0003".equals(res.getStatus())) {
                    MATAlertDialog.showAlertDialog(activity, R.string.param_null, R.string.error);
                } else if("0004".equals(res.getStatus())) {
                    MATAlertDialog.showAlertDialog(activity, R.string.repeat_login, R.string.error);
                } else if("0007".equals(res.getStatus())) {
                    MATAlertDialog.showAlertDialog(activity, R.string.fail, R.string.error);
                } else if("0008".equals(res.getStatus())) {
                    MATAlertDialog.showAlertDialog(activity, R.string.email_not_validetion, R.string.error);
                } else if("0009".equals(res.getStatus())) {
                    MATAlertDialog.showAlertDialog(activity, R.string.register_username_inuse, R.string.error);
                } else if("0500".equals(res.getStatus())) {
                    MATAlertDialog.showAlertDialog(activity, R.string.system_error, R.string.error);
                } else if("0010".equals(res.getStatus())) {
                    MATAlertDialog.showAlertDialog(activity, R.string.email_error, R.string.error);
                } else {
                    responseListener.onResponse(result);
                }
            } else {
                responseListener.onResponse(result);
            }
        } else {
            // Null results, including the offline case where doInBackground skipped the request,
            // still reach the listener, so it must accept null.
            responseListener.onResponse(result);
            MATLog.d(Valnovel_Test_P2.TAG, "result == null");
        }
    }
    
    /**
     * Mutates the given map by adding artist_id, plus user_id and user_token when logged in.
     * Returns null only for a null map. Values are URL-encoded, and HashMap order is
     * unspecified: {"a":"1"} yields "a=1&artist_id=<ARTIST_ID>" or the reverse.
     */
    public static String mapParams2String(HashMap<String, String> map) {
        StringBuilder sb = null;
        String s = null;
        if(map != null) {
            map.put("artist_id", String.valueOf(MATConfig.ARTIST_ID));
            if(MATConfig.USER_ID != null) {
                map.put("user_id", MATConfig.USER_ID);
                map.put("user_token", MATConfig.USER_TOKEN);
            }
            Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                // The first entry creates the builder and later ones get a leading "&", so no
                // separator is left dangling.
                if(sb == null) {
                    sb = new StringBuilder();
                } else {
                    sb.append("&");
                }
                Map.Entry<String, String> entry = iter.next();
                String key = entry.getKey();
                String val = entry.getValue();
                sb.append(key);
                sb.append("=");
                // Only values are encoded with Uri.encode; keys are appended as they are, e.g.
                // value "a b" becomes "a%20b".
                sb.append(Uri.encode(val));
            }
            if(sb != null) {
                // the parameters carry the user token, so they are not logged
                s = sb.toString();
            }
        }
        return s;
    }

    /**
     * Guards against a loading view that was never created or is already hidden.
     */
    private void dismissProDialog() {
        if(loadingView != null && loadingView.isShowing()) {
            loadingView.dismiss();
        }
    }
    
    private void showProDialog() {
        if(loadingView != null && !loadingView.isShowing()) {
            loadingView.show();
        }
    }

}
