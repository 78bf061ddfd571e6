// Stands in for Google Play in-app billing. It opens no store screen and sells nothing: an item is
// held only after a test's own setOwnedForTest, so a purchase flow ends at once as cancelled and a
// query finds nothing.
package com.android.vending.billing;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class BillingService {

	public static final String PRODUCT_ID = "productId";
	public static final String PURCHASE_TOKEN = "purchaseToken";

	private static final Map<String, String> owned = new HashMap<String, String>();

	public static void setOwnedForTest(String sku) {
		owned.put(sku, UUID.randomUUID().toString());
	}

	/** The purchase of sku (PRODUCT_ID and PURCHASE_TOKEN extras), or null when it is not bought. */
	public static Intent getPurchase(String sku) {
		String token = owned.get(sku);
		return token == null ? null : new Intent().putExtra(PRODUCT_ID, sku).putExtra(PURCHASE_TOKEN, token);
	}
}
