/*
 * Wraps a full-screen dialog with no title that shows the loading_dialog layout for one Activity.
 * show and dismiss act only when the dialog's state would change and the activity is present and
 * not finishing. A touch outside the dialog never cancels it, while setEnableCancel controls
 * whether the back key can.
 */
package jp.valnovel.android.hsb.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;

import jp.valnovel.android.ia.R;

public class MATLoading {
	
	private Dialog mDialog;
	Activity activity;

	public MATLoading(Activity activity) {
		this.activity = activity;

		mDialog = new Dialog(activity, R.style.dialog);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mDialog.setContentView(R.layout.loading_dialog);
		mDialog.setCanceledOnTouchOutside(false);
	}

	public void setEnableCancel(boolean enable) {
		mDialog.setCancelable(enable);
	}

	public void show() {
		// Skips the call if the dialog is already showing or the activity is finishing.
		boolean enable = mDialog != null && !mDialog.isShowing();
		enable = enable && activity != null && !activity.isFinishing();
		if(enable) {
			mDialog.show();
		}
	}

	public void dismiss() {
		boolean enable = mDialog != null &&mDialog.isShowing();
		enable = enable && activity != null && !activity.isFinishing();
		if(enable) {
			mDialog.dismiss();
		}
	}

	public boolean isShowing() {
		return mDialog != null ? mDialog.isShowing() : false;
	}
}
