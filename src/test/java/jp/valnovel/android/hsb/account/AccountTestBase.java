/*
 * Shared steps for the account screen tests: register a user, open the account screen from the
 * menu icon, and read the stub server's record of that user. view and text search the activity's
 * fragments, and tap waits out any loading dialog, so each step finishes before the next reads the
 * screen. main must be set, by openAccount or directly, before any helper runs.
 */
package jp.valnovel.android.hsb.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.valnovel.android.hsb.AppTest;
import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.activity.MainActivity;
import jp.valnovel.android.hsb.util.DataStoreUtil;
import jp.valnovel.android.ia.R;
import stubserver.AccountEndpoints;
import stubserver.State;

/** Opens the account screen from the main menu's icon, as a user does. */
abstract class AccountTestBase extends AppTest {

	/**
	 * The activity every helper reads through; tests that restart the app reassign it.
	 */
	protected MainActivity main;

	/** Registers name and taps the account icon; returns when the account data is shown. */
	protected void openAccount(String name) {
		main = register(name);
		tapAccountIcon();
	}

	/**
	 * Waits until the local store holds 0 under MATConfig.USER_ID (-1 means nothing stored yet)
	 * and the menu shows its account icon, then clicks it and returns once the account screen
	 * shows the server's user name.
	 */
	protected void tapAccountIcon() {
		// The menu's own answer (top/index) has come, with its one-time notice for free users.
		waitFor(() -> DataStoreUtil.getInstance(main).getIntFromDb(MATConfig.USER_ID, -1) == 0
				&& main.getWindow().getDecorView().findViewWithTag("account") != null);
		main.getWindow().getDecorView().findViewWithTag("account").performClick();
		// A matching name shows the account answer has been drawn, not just that the screen has
		// opened.
		waitFor(() -> text(R.id.account_top_username_text_view).equals(user().user_name));
	}

	protected State.User user() {
		synchronized (server.state()) {
			// The user is looked up by the id and token in MATConfig, so it always follows the
			// current registration.
			return server.state().user(java.util.Map.of("user_id", MATConfig.USER_ID, "user_token", MATConfig.USER_TOKEN));
		}
	}

	protected AccountEndpoints.Account account() {
		synchronized (server.state()) {
			// Tests write into this record under the lock before opening the screen to set what
			// the app will be sent.
			return AccountEndpoints.account(user());
		}
	}

	/** The view with this id in the screen on top. */
	protected View view(int id) {
		View found = null;
		// Every fragment is searched and the last one holding the id wins; null comes back if none
		// has it.
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f != null && f.getView() != null && f.getView().findViewById(id) != null) {
				found = f.getView().findViewById(id);
			}
		}
		return found;
	}

	protected String text(int id) {
		View v = view(id);
		// A missing view reads as an empty string, so waits can poll a text before its screen
		// exists.
		return v == null ? "" : ((TextView) v).getText().toString();
	}

	/** Taps the view, and waits for the answer of any request it made (while its loading dialog shows). */
	protected void tap(int id) {
		view(id).performClick();
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// Alert dialogs are passed over because they wait for the user, not for an answer;
			// only a non-alert dialog that is still showing keeps the wait going.
			return d == null || d instanceof AlertDialog || !d.isShowing();
		});
	}

	/** The latest dialog's message: MATAlertDialog's own view, or the dialog's message. */
	protected static String dialogText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (d == null) {
			return null;
		}
		TextView msg = d.findViewById(R.id.tv_alert_msg);
		// String.valueOf turns a missing message into "null" rather than throwing.
		return msg != null ? msg.getText().toString() : String.valueOf(shadowOf(d).getMessage());
	}

	protected static void clickDialog(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		waitFor(() -> true);
	}

	protected String str(int id) {
		return main.getString(id);
	}
}
