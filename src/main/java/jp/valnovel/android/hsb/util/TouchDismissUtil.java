/*
 * Sets the clickable flag of a view and changes nothing else about it.
 */
package jp.valnovel.android.hsb.util;

import android.view.View;

public class TouchDismissUtil {

	/**
	 * A clickable view consumes the touches that reach it, so they do not fall through to the
	 * screens beneath.
	 */
	public static void dismissTouchEvent(View view) {
		view.setClickable(true);
	}
}
