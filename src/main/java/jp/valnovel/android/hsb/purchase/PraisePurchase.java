/*
 * Buys a props item by asking BillingService for a purchase of its props id, then hands the result
 * to ValnovelPurchase.report. report posts it to "props/purchase" and sends handler message 0. The
 * answer goes through onActivityResult with request code 1001, the same entry an activity result
 * would use, so both paths share one report step.
 */
package jp.valnovel.android.hsb.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.android.vending.billing.BillingService;

import java.util.ArrayList;

import jp.valnovel.android.hsb.dto.PurchaseDetails;

/**
 * Buys props items through in-app billing and tells the server of each purchase. The handler gets
 * message 0 once the store is set up and after each purchase attempt.
 */
public class PraisePurchase {

	private static final int REQUEST_CODE = 1001;

	private Activity activity;
	private Handler handler;

	public PraisePurchase(Activity activity, Handler handler, ArrayList<PurchaseDetails> list) {
		this.activity = activity;
		this.handler = handler;
		// The billing service has no store prices for the list, so it is shown as the server sent it.
		handler.sendEmptyMessage(0);
	}

	public void purchaseItem(PurchaseDetails details) {
		// The billing service shows no store screen: its answer comes back at once.
		Intent data = BillingService.getPurchase(details.getProps_id());
		// A null answer becomes RESULT_CANCELED, which onActivityResult turns into a null
		// purchase, so report sends message 0 without asking the server.
		onActivityResult(REQUEST_CODE, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes belong to other handlers; false tells the caller the result was not
		// used here.
		if (requestCode != REQUEST_CODE) {
			return false;
		}
		ValnovelPurchase.report(activity, handler, "props/purchase", resultCode == Activity.RESULT_OK ? data : null);
		return true;
	}

	/**
	 * The billing service keeps no connection open, so there is nothing to release.
	 */
	public void onDestory() {
	}
}
