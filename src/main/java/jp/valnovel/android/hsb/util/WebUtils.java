/*
 * Hands a URL to whichever app handles ACTION_VIEW, outside this app.
 */
package jp.valnovel.android.hsb.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class WebUtils {

	public static void showBrowser(Context context, String url) {
		// Uri.parse accepts any string; with no app to handle the intent, startActivity throws
		// ActivityNotFoundException.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Opens the page in the browser, which shows the page's own title, so title is not used.
	 */
	public static void gotoWebView(Activity activity, String title, String url) {
		showBrowser(activity, url);
	}
}
