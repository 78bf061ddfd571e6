/*
 * Static helpers shared across screens: an empty-string test, underlining a TextView, a toast
 * gated on the debug flag, and closing every tracked activity through ScreenManager.
 */
package jp.valnovel.android.hsb.util;

import android.content.Context;
import android.graphics.Paint;
import android.widget.TextView;
import android.widget.Toast;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.activity.BaseActivity;

public class MATHelper {

	public static boolean isEmpty(String str) {
		// Null and the empty string both count as empty; a string of only spaces does not.
		return str == null || str.length() == 0;
	}

	public static void setUnderLineText(TextView tv) {
		// ORs the underline flag into the current flags, so flags already set, such as
		// anti-aliasing, stay on.
		tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}

	/**
	 * Shown only in debug builds (MATConfig.DEBUG_LOG).
	 */
	public static void showDebugToastMsg(Context context, String msg) {
		if (MATConfig.DEBUG_LOG)
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Finishes every activity of the app; the caller is one of them.
	 */
	public static void exitApplication(BaseActivity activity) {
		ScreenManager.getScreenManager().popAllActivity();
	}
}
