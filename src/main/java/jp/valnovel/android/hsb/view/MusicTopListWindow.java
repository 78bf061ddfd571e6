/*
 * Keeps at most one popup alive in a static field: showing first dismisses the previous popup, and
 * dismissing clears the field, so the next call starts afresh.
 */
package jp.valnovel.android.hsb.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

/**
 * The one popup that shows a MusicTopListView under its anchor; a touch outside closes it.
 */
public class MusicTopListWindow {

	private static PopupWindow mPopupWindow;

	public static void showPopupWindow(View anchor, View content) {
		dismissPopupWindow();
		// Full width, as tall as its content, and focusable, so it takes input from the screen
		// below.
		mPopupWindow = new PopupWindow(content, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		// A background is set, so touches outside reach the popup and close it.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.showAsDropDown(anchor);
	}

	public static void dismissPopupWindow() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}
}
