/*
 * Static helpers that build and show alert dialogs in two styles. The builder style takes an
 * optional custom view plus message and title resource ids, where an id of 0 leaves that part
 * unset. The layout style inflates common_alert and fills its title and message text views from
 * strings. The string-based overloads show the dialog only when the context, cast to Activity, is
 * not null and not finishing. The two-listener builder overload posts its show to the activity's
 * handler when the context implements IDuHandler.
 */
package jp.valnovel.android.hsb.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import jp.valnovel.android.hsb.IDuHandler;
import jp.valnovel.android.ia.R;

public class MATAlertDialog {
	
	public static void showAlertDialog(Context context, View view,
			int messageId) {
		// The title slot gets 0, so no title is set.
		AlertDialog.Builder builder = createDialog(context, view, messageId, 0);
		// The only button is labelled "ok" and just dismisses the dialog.
		builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	public static void showAlertDialog(Context context, String msg) {
		showAlertDialog(context, msg, null);
	}

	public static void showAlertDialog(Context context, int messageId) {
		showAlertDialog(context, context.getText(messageId).toString());
	}

	/**
	 * After dismissing, the listener is called with a null View, so it must not be null and must
	 * not depend on its argument.
	 */
	public static void showAlertDialog(Context context, int messageId,
			final View.OnClickListener listener) {
		final AlertDialog dialog = createDialog(context, context.getText(messageId).toString(), null);
		dialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface,
					int which) {
				dialog.dismiss();
				listener.onClick(null);
			}
		});
		// The context must be an Activity, because any other Context makes this cast throw
		// ClassCastException.
		Activity mActivity = (Activity)context;
		if(activityIsActive(mActivity))
		dialog.show();
	}

	/**
	 * Both ids are resolved to strings here, so this dialog uses the common_alert layout rather
	 * than the builder.
	 */
	public static void showAlertDialog(Context context, int msg, int title) {
		showAlertDialog(context, context.getString(msg),
				context.getString(title));
	}

	public static void showAlertDialog(Context context, String msg, String title) {
		final AlertDialog dialog = createDialog(context, msg, title);
		dialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface,
					int which) {
				dialog.dismiss();
			}

		});
		Activity mActivity = (Activity)context;
		if(activityIsActive(mActivity))
		dialog.show();
	}

	/**
	 * Each button is added only when its listener is non-null, using the caller's labels, and the
	 * back key cannot cancel the dialog.
	 */
	public static void showAlertDialog(Context context, View view, int messageId,
			int titleId, DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative, String okS, String cancelS) {
		AlertDialog.Builder builder = createDialog(context, view, messageId, titleId);
		if(positive != null) {
			builder.setPositiveButton(okS, positive);
		}
		if(negative != null) {
			builder.setNegativeButton(cancelS, negative);
		}
		builder.setCancelable(false).create().show();
	}
	
	public static void showAlertDialog(Context context, View view, int messageId,
			int titleId, DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
		AlertDialog.Builder builder = createDialog(context, view, messageId, titleId);
		if(positive != null) {
			builder.setPositiveButton("Go", positive);
		}
		if(negative != null) {
			builder.setNegativeButton("Cancel", negative);
		}
		
		// Showing is posted to the activity's handler and is skipped if idh.isActive() returns
		// false when the post runs.
		if(context instanceof IDuHandler) {
			final IDuHandler idh = (IDuHandler) context;
			idh.getActivityHandler().post(new Runnable() {

				@Override
				public void run() {
					if(idh.isActive()) {
						builder.create().show();
					}
				}
			});
		} else {
			builder.create().show();
		}
	}

	private static AlertDialog.Builder createDialog(Context context, View view,
			int messageId, int titleId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (view != null) {
			builder.setView(view);
		}
		if (messageId != 0) {
			builder.setMessage(messageId);
		}
		if (titleId != 0) {
			builder.setTitle(titleId);
		}
		// Every builder this helper returns is non-cancelable; the overload with custom labels
		// sets this again before showing.
		builder.setCancelable(false);
		return builder;
	}

	private static AlertDialog createDialog(Context context, String msg,
			String title) {
		// Unlike the builder path, this dialog keeps the default cancelable setting.
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		View view = LayoutInflater.from(context).inflate(
				R.layout.common_alert, null);
		DTextView tv_title = (DTextView) view
				.findViewById(R.id.tv_alert_title);
		tv_title.setText(title);
		DTextView tv_msg = (DTextView) view.findViewById(R.id.tv_alert_msg);
		tv_msg.setText(msg);
		dialog.setView(view);
		return dialog;
	}
	
	/**
	 * Returns false for a null or finishing activity, and the show paths check this before calling
	 * show.
	 */
	public static boolean activityIsActive(Activity mActivity){
		if(mActivity==null || mActivity.isFinishing() )
			return false;
	    return true;
	}
}
