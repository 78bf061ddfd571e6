/*
 * Covers the transfer screen and its mail and password forms: the transfer id shown, mismatched or
 * empty entries caught before any request, server refusals shown as alerts, and a success
 * confirmed then followed by a return. submit types the values into the given fields in order and
 * taps through tap, so any loading dialog has closed before the alert is read.
 */
package jp.valnovel.android.hsb.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.valnovel.android.ia.R;

public class AccountTransferTest extends AccountTestBase {

	/** Fills the fields with the values in order and taps submit. */
	private void submit(int button, int[] fields, String... values) {
		// Fields and values pair by index, so values needs at least as many entries as fields.
		for (int i = 0; i < fields.length; i++) {
			((EditText) view(fields[i])).setText(values[i]);
		}
		tap(button);
	}

	private void openTransfer() {
		tap(R.id.account_top_transfer_area);
		// The transfer id field appears with the transfer screen, so waiting for it marks the
		// screen as open.
		waitFor(() -> view(R.id.transfer_setting_id) != null);
	}

	@Test
	public void transferShowsTheIdAndOpensMailAndPassword() {
		openAccount("Movefan");
		openTransfer();
		// The id shown is the server's transfer_id for the user.
		assertEquals(user().transfer_id, text(R.id.transfer_setting_id));
		tap(R.id.transfer_setting_mail_area);
		waitFor(() -> view(R.id.account_mail_submit_button) != null);
		main.back();
		tap(R.id.transfer_setting_password_area);
		waitFor(() -> view(R.id.account_pass_submit_button) != null);
	}

	@Test
	public void mailChangeConfirmsAndGoesBackOrSaysTheAddressIsInUse() {
		main = register("Mailfan");
		synchronized (server.state()) {
			// Set before the account opens so the mail form shows it as the current address.
			user().email = "mailfan@example.com";
		}
		tapAccountIcon();
		openTransfer();
		tap(R.id.transfer_setting_mail_area);
		waitFor(() -> text(R.id.account_mail_current_address).equals("mailfan@example.com"));

		// The two new fields must match, or nothing is sent.
		int[] mail = { R.id.account_mail_new_address, R.id.account_mail_new_address2 };
		// Reset makes the assertNull below mean the mismatched entries opened no alert at all.
		ShadowAlertDialog.reset();
		submit(R.id.account_mail_submit_button, mail, "new@example.com", "other@example.com");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// This address is one the stub server reports as already in use, so the user's email stays
		// unchanged.
		submit(R.id.account_mail_submit_button, mail, "hanako@example.com", "hanako@example.com");
		assertEquals(str(R.string.change_email_in_use), dialogText());
		assertEquals("mailfan@example.com", user().email);
		// A plus sent raw in a form-encoded body arrives as a space, so the stored address
		// matching shows the value was encoded.
		submit(R.id.account_mail_submit_button, mail, "new+fan@example.com", "new+fan@example.com");
		assertEquals(str(R.string.change_email_successfully), dialogText());
		assertEquals("new+fan@example.com", user().email);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// The positive button leaves the form; its submit button being gone shows the screen went
		// back.
		assertNull(view(R.id.account_mail_submit_button));
	}

	@Test
	public void passwordChangeNeedsTheCurrentPasswordAndConfirmsAndGoesBack() {
		openAccount("Passfan");
		openTransfer();
		tap(R.id.transfer_setting_password_area);
		waitFor(() -> view(R.id.account_pass_submit_button) != null);
		// A new account's current password is its transfer id, which the successful change below
		// relies on.
		String current = user().transfer_id;

		// An empty field or new entries that differ send nothing; a wrong current password is refused.
		int[] pass = { R.id.account_pass_current_pass, R.id.account_pass_newpass, R.id.account_pass_newpass2 };
		ShadowAlertDialog.reset();
		submit(R.id.account_pass_submit_button, pass, "", "secret1", "secret1");
		submit(R.id.account_pass_submit_button, pass, current, "secret1", "secret2");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		submit(R.id.account_pass_submit_button, pass, "wrong", "secret1", "secret1");
		assertEquals(str(R.string.password_error), dialogText());
		// A refused change leaves the server's password unset.
		assertNull(account().password);

		// +, &, = and % would each corrupt a form-encoded body if sent raw, so the exact stored
		// match shows the value was encoded.
		submit(R.id.account_pass_submit_button, pass, current, "a+b&c=1%", "a+b&c=1%");
		assertEquals(str(R.string.change_psd_successfully), dialogText());
		assertEquals("a+b&c=1%", account().password);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertNull(view(R.id.account_pass_submit_button));
	}
}
