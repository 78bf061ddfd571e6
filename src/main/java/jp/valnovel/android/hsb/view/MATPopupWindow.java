/*
 * Shows a full-screen, focusable popup for the given content view as soon as it is constructed,
 * and removes it when dismissPopupWindow is called. Of the int codes, three negative ones sit at
 * Integer.MIN_VALUE and just above it, well apart from the positive button codes 1 and 2.
 */
package jp.valnovel.android.hsb.view;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.ia.R;

public class MATPopupWindow {
	
	public static final int PURCHASE_NOT_ENOUGH = Integer.MIN_VALUE;
	public static final int PURCHASE_TOO_MUCH = Integer.MIN_VALUE + 1;
	public static final int DISMISS_POPUP = Integer.MIN_VALUE + 2;

	public static final int CANCEL_CLICKED = 1;
	public static final int GO_CLICKED = 2;

	private PopupWindow mPopupWindow;

	public MATPopupWindow(View parent, View view, OnDismissListener dismissListener) {
		mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setBackgroundDrawable(null);
		mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		// The y offset centres the view vertically on the screen; if the view has not been
		// measured yet its height is 0, and the offset becomes half of SCREEN_HEIGHT.
		mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0,
				(MATConfig.SCREEN_HEIGHT - view.getHeight()) / 2);
		mPopupWindow.setOnDismissListener(dismissListener);
		mPopupWindow.update();
	}
	
	public void dismissPopupWindow() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		// The reference is cleared even if the popup was not showing, so a second call does
		// nothing.
		mPopupWindow = null;
	}
}
