/*
 * Inflates its layout into itself, fills the three texts from the given resource ids, and sends
 * both buttons through one listener that reports to the Messageable.
 */
package jp.valnovel.android.hsb.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import jp.valnovel.android.hsb.Messageable;
import jp.valnovel.android.ia.R;

/**
 * A notice with a title, subtitle and description (string ids) that offers to buy coins: Cancel
 * sends CANCEL_CLICKED (1), Buy sends GO_CLICKED (2).
 */
public class PurchaseTipPopupView extends BasePopupView implements View.OnClickListener {

	private Messageable message;

	public PurchaseTipPopupView(Context context, Messageable message, int titleRes, int subtitleRes, int descriptionRes) {
		super(context);
		this.message = message;
		// Inflating with this view as root attaches the layout's views directly, so findViewById
		// on this view finds them.
		LayoutInflater.from(context).inflate(R.layout.purchase_tip_popup_layout, this);
		((DTextView) findViewById(R.id.purchase_tip_title)).setText(titleRes);
		((DTextView) findViewById(R.id.purchase_tip_subtitle)).setText(subtitleRes);
		((DTextView) findViewById(R.id.purchase_tip_description)).setText(descriptionRes);
		findViewById(R.id.purchase_tip_cancel).setOnClickListener(this);
		findViewById(R.id.purchase_tip_go).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the two buttons carry this listener, so any id other than the Buy button's means
		// Cancel.
		message.sendMessage(v.getId() == R.id.purchase_tip_go ? MATPopupWindow.GO_CLICKED : MATPopupWindow.CANCEL_CLICKED);
	}
}
