/*
 * Shows the app version on its own screen, using the version_name string resource as the text.
 */
package jp.valnovel.android.hsb.fragment.account;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.valnovel.android.hsb.fragment.BaseFragment;
import jp.valnovel.android.hsb.util.TouchDismissUtil;
import jp.valnovel.android.hsb.view.DTextView;
import jp.valnovel.android.ia.R;

/**
 * app version
 *
 */
public class AccountAppVersionFragment extends BaseFragment {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title_res_id = R.string.account_setting_appversion_title;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View contentView = inflater.inflate(R.layout.account_appversion_fragment_layout, container,
				false);
		TouchDismissUtil.dismissTouchEvent(contentView);
		DTextView tv = (DTextView) contentView.findViewById(R.id.appversion);
		// The text comes from a string resource, so it changes only when that resource changes,
		// not when the installed package does.
		tv.setText(activity.getString(R.string.version_name));

		return contentView;
	}
	
	private String getAppVersion() {
		PackageManager packageManager = activity.getPackageManager();
		PackageInfo packageInfo;

		try {
			packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
		return packageInfo.versionName;
	}
}
