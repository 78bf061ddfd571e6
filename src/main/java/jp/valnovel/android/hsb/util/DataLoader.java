/*
 * Runs one server request off the UI thread and turns the JSON reply into dialogs, navigation and
 * Handler messages. The caller builds it with the activity, URL and handler, may call setPost and
 * setUseCahce before execute, and passes the request argument as the first execute parameter.
 * onPreExecute checks connectivity and shows either a network-settings dialog or the loading view.
 * doInBackground reads the cache by URL and falls back to HttpClient only while connected.
 * onPostExecute hides the loading view, parses the reply with GsonUtils and branches on its status
 * string, with the connected flag and loadingView carrying state between these phases.
 */
package jp.valnovel.android.hsb.util;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.Valnovel_Test_P2;
import jp.valnovel.android.hsb.activity.BaseActivity;
import jp.valnovel.android.hsb.activity.MainActivity;
import jp.valnovel.android.hsb.activity.StartActivity;
import jp.valnovel.android.hsb.fragment.BaseFragment;
import jp.valnovel.android.hsb.fragment.account.AccountMemberFragment;
import jp.valnovel.android.hsb.net.HttpClient;
import jp.valnovel.android.hsb.response.Response;
import jp.valnovel.android.hsb.view.MATAlertDialog;
import jp.valnovel.android.hsb.view.MATLoading;
import jp.valnovel.android.ia.R;

public class DataLoader extends AsyncTask<String, Integer, String> {

	private String url;

	private BaseActivity activity;

	private Handler handler;

	private MATLoading loadingView;

	/**
	 * Starts true and is cleared only in onPreExecute; doInBackground reads it on the worker
	 * thread to decide whether to skip the network call.
	 */
	private boolean connected = true;
	
	/**
	 * When set, the URL is the cache key both for the read before the request and for the write
	 * after a "0200" reply.
	 */
	private boolean useCache;
	
	private boolean isPost = false;

	public DataLoader(BaseActivity activity, String requestUrl, Handler handler) {
		this.activity = activity;
		this.url = requestUrl;
		this.handler = handler;
	}
	
	public boolean isPost() {
		return isPost;
	}

	public void setPost(boolean isPost) {
		this.isPost = isPost;
	}


	public void setUseCahce(boolean use) {
		this.useCache = use;
	}

	@Override
	protected void onPreExecute() {
		// When offline, connected is cleared and a dialog offers the network settings, but the
		// task still proceeds, so doInBackground can still return cached data.
		if (!NetWorkUtil.isNetworkConnected(activity)) {
			connected = false;
            MATAlertDialog.showAlertDialog(activity, null , R.string.error_3g_msg, R.string.error_3g_title, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent;
                    // API levels above GINGERBREAD_MR1 (10) use the public wireless settings
                    // action; older ones name the settings component directly with a VIEW action.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                        intent = new Intent(
                                Settings.ACTION_WIRELESS_SETTINGS);
                    } else {
                        intent = new Intent();
                        ComponentName component = new ComponentName(
                                "com.android.settings",
                                "com.android.settings.WirelessSettings");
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
            // The loading view is created only on this connected path, so it stays null for an
            // offline run.
            loadingView = new MATLoading(activity);
            showProDialog();
		}
	}
	
	/**
	 * Walks the list from the end and returns the last non-null entry cast to BaseFragment, or
	 * null for a null or empty list or one holding only nulls; for example [A, B, null] gives B.
	 */
	private BaseFragment getLastFragment(List<Fragment> list) {
		BaseFragment result = null;
		if (list == null || list.isEmpty())
			return result;
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i) != null) {
				result = (BaseFragment)list.get(i);
				break;
			}
		}
		return result;
	}
	

	@Override
	protected String doInBackground(String... params) {
		
		String result = null;
		
		// A cache hit leaves result non-null, so the network step below is skipped even when
		// connected.
		if(useCache) {
			result = DataStoreUtil.getInstance(activity).getDataFromDb(url, null);
		}
		
		// Offline with no cached data, result stays null and onPostExecute sends an empty message
		// 0.
		if(result == null && connected) {
			HttpClient client = new HttpClient();
			if(isPost)
				client.setPost(true);
			try {
				// params[0] is read inside the try, so calling execute with no arguments throws
				// here, is caught, and leaves result null like any other request failure.
				result = client.doGetInEncrypt(url,
						params[0], null);	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		MATLog.i("TAG", result);

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		dismissProDialog();
		// Three outcomes reach the handler: MSG_SUCCESS with the raw JSON for "0200", what 0 with
		// the JSON for an unlisted status, and an empty what 0 when the reply is null or does not
		// parse. "0403" and the listed error codes only show a dialog or navigate and send
		// nothing.
		if (result != null) {
			MATLog.d(Valnovel_Test_P2.TAG, result);
			Response res = GsonUtils.string2Obj(result, Response.class);
			if(res != null) {
				if ("0200".equals(res.getStatus())) {
                    int paymentStatus = res.getPayment_status();

                    // The pay status is stored before the handler message is posted further down.
                    MATConfig.setPayStatus(res.getPayment_status());

                    if(activity instanceof MainActivity) {
                        // The int stored under MATConfig.USER_ID acts as a notice flag: -1 when
                        // absent, 3 after the first notice, 0 after the second. Trace: a first
                        // reply with payment status 3 finds -1, writes 3 and shows the
                        // ten_free_day dialog; a later reply with 0 finds 3, writes 0 and shows
                        // the over dialog; after that a 0 finds 0 and shows nothing.
                        int firstLogin = DataStoreUtil.getInstance(activity).getIntFromDb(MATConfig.USER_ID, -1);
                        if(paymentStatus == 3 && firstLogin == -1) {
                            // 判断是否第一次登陆，显示提示信息
                            DataStoreUtil.getInstance(activity).writeIntToDb(MATConfig.USER_ID, 3);
                            MATAlertDialog.showAlertDialog(activity, activity.getString(R.string.ten_free_day_message), activity.getString(R.string.ten_free_day_title));
                        } else if(paymentStatus == 0 && MATConfig.USER_ID != null && (firstLogin == 3 || firstLogin == -1)) {
                            DataStoreUtil.getInstance(activity).writeIntToDb(MATConfig.USER_ID, 0);
                            MATAlertDialog.showAlertDialog(activity, null, R.string.ten_free_day_over_message, R.string.ten_free_day_over_title, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Fragment fragment = new AccountMemberFragment();
                                            ((MainActivity) activity).replace(fragment);
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // The second button dismisses, closes every activity
                                            // above MainActivity, then calls back() once per
                                            // fragment beyond the first; three fragments give two
                                            // back() calls.
                                            ScreenManager screenManager = ScreenManager.getScreenManager();
                                            if(screenManager.containsMainActivity()) {
                                                screenManager.popAllActivityWithOutMain();
                                                MainActivity main = (MainActivity) screenManager.currentActivity();
                                                FragmentManager fm = main.getSupportFragmentManager();
                                                int size = fm.getFragments().size();
                                                while (size > 1) {
                                                    main.back();
                                                    size--;
                                                }
                                            }
                                        }
                                    });
                        }
                    }
					
					if (handler != null) {
						handler.obtainMessage(MATConfig.MSG_SUCCESS, result)
								.sendToTarget();
						
						// The successful JSON is cached under the URL and the URL is registered
						// with the topmost fragment, which happens only when a handler was
						// supplied.
						if(useCache) {
							DataStoreUtil.getInstance(activity).writeDataToDb(url, result);
							BaseFragment fragment = getLastFragment(activity.getSupportFragmentManager().getFragments());
							fragment.addUrlToCache(url);
						}
					}
				} else if ("0403".equals(res.getStatus())) {
                    // A "0403" reply closes every other activity, stops the player, clears the
                    // stored user id and token, and returns to StartActivity, finishing this
                    // activity.
                    ScreenManager.getScreenManager().popAllActivityWithOutCurrent();

					Valnovel_Test_P2.getInstance().getPlayerEngineInterface().stop();
					DataStoreUtil.getInstance(activity).setDataInDb("tag_userid", null);
					DataStoreUtil.getInstance(activity).setDataInDb("tag_usertoken", null);

					Intent intent = new Intent(activity, StartActivity.class);
					activity.startActivity(intent);
					activity.finish();
                } else if("0011".equals(res.getStatus())){
                    MATAlertDialog.showAlertDialog(activity, res.getMessage(), activity.getString(R.string.disabled_account_title));
				} else if("0001".equals(res.getStatus())){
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
					MATAlertDialog.showAlertDialog(activity, R.string.user_exit, R.string.error);
				} else if("0500".equals(res.getStatus())) {
					MATAlertDialog.showAlertDialog(activity, R.string.system_error, R.string.error);
				} else if("0010".equals(res.getStatus())) {
					MATAlertDialog.showAlertDialog(activity, R.string.email_error, R.string.error);
				}else{
					if (handler != null) {
						handler.obtainMessage(0, result)
								.sendToTarget();
					}
				}
			}else{
				if (handler != null) {
					handler.sendEmptyMessage(0);
				}
			}
		} else {
			if (handler != null) {
				handler.sendEmptyMessage(0);
			}
    		MATLog.d(Valnovel_Test_P2.TAG, "result == null");
		}

	}

	
	/**
	 * The null check covers offline runs, where onPreExecute never created the loading view.
	 */
	private void dismissProDialog() {
		if(loadingView != null && loadingView.isShowing()) 
			loadingView.dismiss();
	}
	
	private void showProDialog() {
		if(loadingView != null && !loadingView.isShowing())
			loadingView.show();
	}
}
