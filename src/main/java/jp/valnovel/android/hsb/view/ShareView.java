/*
 * Inflates the two-button layout into itself; the one click handler first closes the share popup,
 * then reports the choice as 0 or 1.
 */
package jp.valnovel.android.hsb.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import jp.valnovel.android.hsb.Messageable;
import jp.valnovel.android.ia.R;

/**
 * The share choice SharePopupWindow shows: Facebook sends 0, Twitter sends 1, after the popup
 * has closed.
 */
public class ShareView extends BasePopupView implements View.OnClickListener {

	private Messageable message;

	public ShareView(Context context, Messageable message) {
		super(context);
		this.message = message;
		LayoutInflater.from(context).inflate(R.layout.share_view_layout, this);
		findViewById(R.id.share_facebook).setOnClickListener(this);
		findViewById(R.id.share_twitter).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		SharePopupWindow.dismissSharePopup();
		// Only the two buttons carry this listener, so any id other than the first button's sends
		// 1.
		message.sendMessage(v.getId() == R.id.share_facebook ? 0 : 1);
	}
}
