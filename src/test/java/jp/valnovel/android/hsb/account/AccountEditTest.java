/*
 * Tests editing account fields on the account screen: edit taps a field, types into the shared
 * edit box and goes back to submit. The tests then check the confirm or error dialog, the text
 * shown, and the user and account records.
 */
package jp.valnovel.android.hsb.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.valnovel.android.ia.R;

public class AccountEditTest extends AccountTestBase {

	/** Taps the field, types value and goes back, which submits it. */
	private void edit(int field, String value) {
		// Clears the recorded dialogs, so a later check sees only what this edit opened.
		ShadowAlertDialog.reset();
		tap(field);
		((EditText) view(R.id.account_edittext)).setText(value);
		main.back();
		// An always-true condition still makes waitFor run the main looper once, so the work the
		// submit posted gets done.
		waitFor(() -> true);
	}

	@Test
	public void aChangedNameIsConfirmedSentAndShown() {
		openAccount("Namefan");
		edit(R.id.account_top_username_text_view, "Renamed");
		assertEquals(str(R.string.account_change_name_msg), dialogText());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> text(R.id.account_top_username_text_view).equals("Renamed"));
		assertEquals("Renamed", user().user_name);
	}

	@Test
	public void badNamesAreRefusedAndAnUnchangedOneSendsNothing() {
		openAccount("Rulefan");
		// Submitting the current name unchanged opens no dialog at all.
		edit(R.id.account_top_username_text_view, "Rulefan");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Empty, 18 UTF-8 bytes, a space: the length alert, and nothing is sent.
		for (String bad : new String[] { " ", "\u3042\u3044\u3046\u3048\u304a\u304b", "ab cd" }) {
			edit(R.id.account_top_username_text_view, bad);
			// The bad value is the assertion message, so a failure names the input that got
			// through.
			assertEquals(bad, str(R.string.register_username_length_limit), dialogText());
		}

		// This name passes the local checks and is confirmed, but the ng-word notice follows, and
		// the old name remains both on screen and in the user record.
		edit(R.id.account_top_username_text_view, "bakabaka");
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> str(R.string.ng_word_tip).equals(dialogText()));
		assertEquals("Rulefan", text(R.id.account_top_username_text_view));
		assertEquals("Rulefan", user().user_name);
	}

	@Test
	public void theDescriptionTheServerKeepsIsShown() {
		openAccount("Descfan");
		// What comes back has the word masked while & = % + survive, which shows they are encoded
		// and decoded correctly.
		edit(R.id.account_top_description_text_view, "Tom & Jerry = 100% baka+fun");
		waitFor(() -> text(R.id.account_top_description_text_view).equals("Tom & Jerry = 100% ****+fun"));
		assertEquals("Tom & Jerry = 100% ****+fun", account().description);
	}
}
