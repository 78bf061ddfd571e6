/*
 * Shared base for the app's screen fragments. onAttach keeps the host as a BaseActivity, and the
 * other methods use it for network calls (getData), for the data store and, when the host is
 * MainActivity, for the title bar. A subclass sets title_res_id before onResume, and onResume
 * pushes it to the bar each time the fragment comes back to the front. Responses a subclass caches
 * are recorded with addUrlToCache and dropped from the store together by clearCacheData.
 * clearCacheData reads activity, so it needs the fragment to be attached.
 */
package jp.valnovel.android.hsb.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import jp.valnovel.android.hsb.Valnovel_Test_P2;
import jp.valnovel.android.hsb.activity.BaseActivity;
import jp.valnovel.android.hsb.activity.MainActivity;
import jp.valnovel.android.hsb.net.DownloadTask;
import jp.valnovel.android.hsb.net.ResponseListener;
import jp.valnovel.android.hsb.util.DataStoreUtil;
import jp.valnovel.android.hsb.util.TouchDismissUtil;

/**
 * Base of every screen fragment. Inner fragments of activities extend it too, so it declares no
 * member that would hide one of their enclosing activity (such as title or getApplicationContext).
 */
public class BaseFragment extends Fragment {

	public interface CallBackForBackKey {
		public void callBack();
	}

	/**
	 * Set in onAttach, before the subclass's onCreate runs.
	 */
	protected BaseActivity activity;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * String id shown in MainActivity's title bar; 0 hides the bar.
	 */
	protected int title_res_id;

	/**
	 * Taken from the runtime class, so each subclass logs under its own simple name, e.g.
	 * NewsFragment rather than BaseFragment.
	 */
	protected String TAG = getClass().getSimpleName();

	protected String status, top_img_url, top_img_version, version;

	private CallBackForBackKey callBackForBackKey;

	private ArrayList<String> cachedUrlList = new ArrayList<String>();

	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
		// The cast throws ClassCastException if the host is not a BaseActivity, so every fragment
		// here must be shown by one.
		activity = (BaseActivity) act;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so popping the back stack to this fragment puts its title back.
		// Other BaseActivity hosts are left alone, since they have no title bar to set.
		if (activity instanceof MainActivity) {
			((MainActivity) activity).setTitleText(title_res_id);
		}
	}

	public int getTitle() {
		return title_res_id;
	}

	/**
	 * "artist_id=..", plus user_id and user_token when logged in, without a leading "&".
	 */
	public String getUserTokenInfo() {
		return DownloadTask.mapParams2String(new HashMap<String, String>());
	}

	public CallBackForBackKey getCallBackForBackKey() {
		return callBackForBackKey;
	}

	public void setCallBackForBackKey(CallBackForBackKey callBackForBackKey) {
		this.callBackForBackKey = callBackForBackKey;
	}

	/**
	 * Remembers a response cached by DataLoader under url, so clearCacheData can drop it.
	 */
	public void addUrlToCache(String url) {
		cachedUrlList.add(url);
	}

	public void clearCacheData() {
		// Each recorded URL is removed in turn, and a URL added twice is simply removed twice. The
		// list is emptied afterwards, so a second call removes nothing.
		for (String url : cachedUrlList) {
			DataStoreUtil.getInstance(activity).removeDataFromDb(url);
		}
		cachedUrlList.clear();
	}

	public void pauseMusicPlayer() {
		Valnovel_Test_P2.getInstance().getPlayerEngineInterface().pause();
	}

	/**
	 * Tells the server that item id of the given MATConfig.SHARE_* type was shared; the answer is
	 * not used.
	 */
	public void shareHistory(int type, int id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", String.valueOf(type));
		params.put("id", String.valueOf(id));
		// The empty listener drops the answer, so nothing on this screen changes whatever the
		// server replies.
		activity.getData(new ResponseListener() {
			@Override
			public void onResponse(String result) {
			}
		}, "share/add_history", params, false);
	}

	public void preventEventThrough(View view) {
		TouchDismissUtil.dismissTouchEvent(view);
	}
}
