/*
 * Skeleton AsyncTask that only manages UI around a background step: onPreExecute shows an offline
 * dialog or a loading view, doInBackground does no work and returns null, and onPostExecute hides
 * the loading view. Unlike DownloadTask it has no flag to skip the background step when offline.
 */
package jp.valnovel.android.hsb.net;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import jp.valnovel.android.hsb.activity.BaseActivity;
import jp.valnovel.android.hsb.util.NetWorkUtil;
import jp.valnovel.android.hsb.view.MATAlertDialog;
import jp.valnovel.android.hsb.view.MATLoading;
import jp.valnovel.android.ia.R;

import org.json.JSONObject;

public class MATAsyncTask extends AsyncTask<String, Integer, JSONObject> {

    private BaseActivity activity;
    private MATLoading loadingView;
    
    public MATAsyncTask(BaseActivity activity) {
        this.activity = activity;
    }
    
    @Override
    protected void onPreExecute() {
        // Nothing is recorded here, so after this dialog the background step still runs.
        if(!NetWorkUtil.isNetworkConnected(activity)) {
            MATAlertDialog.showAlertDialog(activity, null, R.string.error_3g_msg, R.string.error_3g_title, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent;
                    // Picks the wireless-settings screen by action on newer SDKs and by explicit
                    // component up to GINGERBREAD_MR1.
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
        } else {
            // loadingView is created only here, on the online path.
            loadingView = new MATLoading(activity);
            showProDialog();
        }
    }
    @Override
    protected JSONObject doInBackground(String... params) {
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // Does nothing when the offline branch left loadingView null.
        dismissProDialog();
    }
    
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }
    
    /**
     * The null and isShowing checks cover the offline path and repeated calls.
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
