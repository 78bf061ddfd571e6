/*
 * The constructor inflates the layout, pads its bottom by the given height, shows the coin balance
 * and limits the picker to 1 to MAX_LIKES. onClick then checks the picked count and reports
 * exactly one result through the Messageable.
 */
package jp.valnovel.android.hsb.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import jp.valnovel.android.hsb.Messageable;
import jp.valnovel.android.ia.R;

/**
 * Asks how many likes to send, one coin each. coin is what the user holds, likes what the user
 * has already sent to the item; a user sends at most MAX_LIKES to one item. Send reports the
 * count, or PURCHASE_NOT_ENOUGH when it is more than coin, or PURCHASE_TOO_MUCH when likes plus
 * it pass MAX_LIKES; Cancel reports DISMISS_POPUP. The panel keeps height free below it (what the
 * keyboard or the system bar covers).
 */
public class PurchaseView extends BasePopupView implements View.OnClickListener {

	private static final int MAX_LIKES = 50;

	private int coin;
	private int likes;
	private Messageable message;
	private NumberPicker countPicker;

	public PurchaseView(Context context, int coin, int likes, Messageable message, int height) {
		super(context);
		this.coin = coin;
		this.likes = likes;
		this.message = message;
		LayoutInflater.from(context).inflate(R.layout.purchase_view_layout, this);
		setPadding(0, 0, 0, height);
		((DTextView) findViewById(R.id.purchase_view_coins)).setText(context.getString(R.string.purchase_view_coins, coin));
		countPicker = (NumberPicker) findViewById(R.id.purchase_view_count);
		// The picker never offers 0, so a count that passes the checks is at least one.
		countPicker.setMinValue(1);
		countPicker.setMaxValue(MAX_LIKES);
		findViewById(R.id.purchase_view_cancel).setOnClickListener(this);
		findViewById(R.id.purchase_view_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Read before the branches; on Cancel it is not used.
		int count = countPicker.getValue();
		if (v.getId() == R.id.purchase_view_cancel) {
			message.sendMessage(MATPopupWindow.DISMISS_POPUP);
		} else if (count > coin) {
			// Coins are checked first: with coin 3, likes 48 and a count of 5, this is sent even
			// though 48 + 5 is also over the limit.
			message.sendMessage(MATPopupWindow.PURCHASE_NOT_ENOUGH);
		} else if (likes + count > MAX_LIKES) {
			// Reaching the limit exactly is allowed: likes 45 and count 5 make 50 and fall through
			// to sending 5, while count 6 lands here.
			message.sendMessage(MATPopupWindow.PURCHASE_TOO_MUCH);
		} else {
			message.sendMessage(count);
		}
	}
}
