/*
 * Checks the member join and coin purchase screens against a billing setup that sells nothing.
 * Joining leaves the payment status at 0 on both the server and MATConfig and keeps the menu's
 * members-only features locked; tapping a coin item adds no coins.
 */
package jp.valnovel.android.hsb.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.ia.R;

public class AccountPurchaseTest extends AccountTestBase {

	@Test
	public void joiningAsksBillingWhichSellsNothingSoNothingUnlocks() {
		openAccount("Joinfan");
		tap(R.id.account_top_memeber_button);
		waitFor(() -> view(R.id.iv_account_member_join) != null);
		tap(R.id.iv_account_member_join);
		tap(R.id.btn_check_purchase);
		// Both the server's user record and the app's static payStatus stay 0, and the join and
		// check buttons stay enabled for another try.
		assertEquals(0, user().payment_status);
		assertEquals(0, MATConfig.payStatus);
		assertTrue(view(R.id.iv_account_member_join).isEnabled());
		assertTrue(view(R.id.btn_check_purchase).isEnabled());

		// Back at the menu, a members' feature still asks to join.
		main.back();
		main.back();
		// Reset so that dialogText reads a dialog opened by the music tap, not one left over from
		// joining.
		ShadowAlertDialog.reset();
		main.getWindow().getDecorView().findViewWithTag("music").performClick();
		waitFor(() -> true);
		assertEquals(str(R.string.join_member_message), dialogText());
	}

	@Test
	public void coinItemsAreListedAndATapAddsNoCoins() {
		openAccount("Coinfan");
		tap(R.id.account_top_purchase_area);
		waitFor(() -> view(R.id.purchase_lsitview) != null && ((ListView) view(R.id.purchase_lsitview)).getCount() == 3);
		ListView list = (ListView) view(R.id.purchase_lsitview);
		// Row 0 is built straight from the adapter, so its texts can be read whether or not the
		// list has laid it out.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("100 coins", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
		assertEquals("120", ((TextView) row.findViewById(R.id.item_price)).getText().toString());

		// The tap is made on the row built above, at position 0, the 100-coin item.
		list.performItemClick(row, 0, 0);
		waitFor(() -> true);
		assertEquals(0, account().coin_total);
		main.back();
		// The top screen's coin count is polled because it refreshes only after the return.
		waitFor(() -> text(R.id.account_top_coins_count_text_view).equals("0"));
	}
}
