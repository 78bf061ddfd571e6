/*
 * Each show builds a new focusable, full-width popup with the PopupAnimation style at the bottom
 * of the parent's window, and keeps it in a static field so ShareView can close it.
 */
package jp.valnovel.android.hsb.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import jp.valnovel.android.ia.R;

/**
 * Shows a share choice (a ShareView) at the bottom of the screen; a touch outside closes it.
 */
public class SharePopupWindow {

	private static PopupWindow popupWindow;

	public static void showSharePopup(View parent, View content) {
		// A second show replaces the stored reference, so only the latest popup can be closed
		// through dismissSharePopup.
		popupWindow = new PopupWindow(content, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		// Outside touches close the popup only when it has a background.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Package-private, so only classes in this package close it; it must follow a show, because
	 * the field starts as null.
	 */
	static void dismissSharePopup() {
		popupWindow.dismiss();
	}
}
