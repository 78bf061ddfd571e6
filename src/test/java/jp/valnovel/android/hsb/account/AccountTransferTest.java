package jp.valnovel.android.hsb.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.valnovel.android.ia.R;

public class AccountTransferTest extends AccountTestBase {

	private void fill(int id, String value) {
		((EditText) view(id)).setText(value);
	}

	private void openTransfer() {
		tap(R.id.account_top_transfer_area);
		waitFor(() -> view(R.id.transfer_setting_id) != null);
	}

	@Test
	public void transferShowsTheIdAndOpensMailAndPassword() {
		openAccount("Movefan");
		openTransfer();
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
			user().email = "mailfan@example.com";
		}
		tapAccountIcon();
		openTransfer();
		tap(R.id.transfer_setting_mail_area);
		waitFor(() -> text(R.id.account_mail_current_address).equals("mailfan@example.com"));

		// The two new fields must match, or nothing is sent.
		ShadowAlertDialog.reset();
		fill(R.id.account_mail_new_address, "new@example.com");
		fill(R.id.account_mail_new_address2, "other@example.com");
		tap(R.id.account_mail_submit_button);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		fill(R.id.account_mail_new_address2, "hanako@example.com");
		fill(R.id.account_mail_new_address, "hanako@example.com");
		tap(R.id.account_mail_submit_button);
		waitFor(() -> str(R.string.change_email_in_use).equals(dialogText()));
		assertEquals("mailfan@example.com", user().email);

		fill(R.id.account_mail_new_address, "new@example.com");
		fill(R.id.account_mail_new_address2, "new@example.com");
		tap(R.id.account_mail_submit_button);
		waitFor(() -> str(R.string.change_email_successfully).equals(dialogText()));
		assertEquals("new@example.com", user().email);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertNull(view(R.id.account_mail_submit_button));
	}

	@Test
	public void passwordChangeNeedsTheCurrentPasswordAndConfirmsAndGoesBack() {
		openAccount("Passfan");
		openTransfer();
		tap(R.id.transfer_setting_password_area);
		waitFor(() -> view(R.id.account_pass_submit_button) != null);
		String current = user().transfer_id;

		// An empty field or new entries that differ send nothing.
		ShadowAlertDialog.reset();
		fill(R.id.account_pass_newpass, "secret1");
		fill(R.id.account_pass_newpass2, "secret1");
		tap(R.id.account_pass_submit_button);
		fill(R.id.account_pass_current_pass, current);
		fill(R.id.account_pass_newpass2, "secret2");
		tap(R.id.account_pass_submit_button);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(account().password);

		// A wrong current password is refused by the server.
		fill(R.id.account_pass_current_pass, "wrong");
		fill(R.id.account_pass_newpass2, "secret1");
		tap(R.id.account_pass_submit_button);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(account().password);

		fill(R.id.account_pass_current_pass, current);
		tap(R.id.account_pass_submit_button);
		waitFor(() -> str(R.string.change_psd_successfully).equals(dialogText()));
		assertEquals("secret1", account().password);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertNull(view(R.id.account_pass_submit_button));
	}
}
