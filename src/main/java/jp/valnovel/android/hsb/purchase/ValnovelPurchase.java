/*
 * Gets the membership purchase from BillingService and passes it to report. report posts its
 * product id and purchase token to "account/purchase_member" through BaseActivity.postData. The
 * constructor runs purchaseItem for mode 0 and queryInventory for any other mode, and both end in
 * report. report is shared with PraisePurchase and ends by sending handler message 0, either at
 * once or in the response callback.
 */
package jp.valnovel.android.hsb.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.android.vending.billing.BillingService;

import java.util.HashMap;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.activity.BaseActivity;
import jp.valnovel.android.hsb.net.ResponseListener;

/**
 * Buys (mode 0) or restores (mode 1) the membership item MATConfig.SKU_INFINITE_GAS through in-app
 * billing. A purchase is told to the server, whose answer carries the new payment status; the
 * handler then gets message 0, as it does at once when nothing was bought.
 */
public class ValnovelPurchase {

	private static final int REQUEST_CODE = 1000;

	private Activity activity;
	private Handler handler;

	public ValnovelPurchase(Activity activity, Handler handler, int mode) {
		this.activity = activity;
		this.handler = handler;
		// Any mode other than 0 restores, not only 1.
		if (mode == 0) {
			purchaseItem();
		} else {
			queryInventory();
		}
	}

	public void purchaseItem() {
		// The billing service shows no store screen: its answer comes back at once.
		Intent data = BillingService.getPurchase(MATConfig.SKU_INFINITE_GAS);
		onActivityResult(REQUEST_CODE, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
	}

	public void queryInventory() {
		// Skips onActivityResult: whatever getPurchase returns goes straight to report, null
		// included.
		report(activity, handler, "account/purchase_member", BillingService.getPurchase(MATConfig.SKU_INFINITE_GAS));
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE) {
			return false;
		}
		// Only a RESULT_OK result passes its Intent on; any other code gives report null.
		report(activity, handler, "account/purchase_member", resultCode == Activity.RESULT_OK ? data : null);
		return true;
	}

	/**
	 * The billing service keeps no connection open, so there is nothing to release.
	 */
	public void onDestory() {
	}

	/**
	 * Tells the server at path of the purchase, then sends message 0; with no purchase it sends
	 * message 0 at once.
	 */
	static void report(Activity activity, final Handler handler, String path, Intent purchase) {
		if (purchase == null) {
			handler.sendEmptyMessage(0);
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("product_id", purchase.getStringExtra(BillingService.PRODUCT_ID));
		params.put("purchase_token", purchase.getStringExtra(BillingService.PURCHASE_TOKEN));
		((BaseActivity) activity).postData(new ResponseListener() {
			@Override
			public void onResponse(String result) {
				handler.sendEmptyMessage(0);
			}
		}, path, params);
	}
}
