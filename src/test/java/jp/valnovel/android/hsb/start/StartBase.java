/*
 * Provides shared static helpers for the start and menu tests: running the main looper, reading
 * the dialogs Robolectric recorded, pressing OK, finding the fragment in a container, and reading
 * the stub server's users. Helpers that act idle the main looper afterwards, so posted work has
 * run before the caller asserts.
 */
package jp.valnovel.android.hsb.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.valnovel.android.hsb.AppTest;
import jp.valnovel.android.ia.R;
import stubserver.State;

/** Looks at what the start and menu screens show: alerts, the fragment in a container, stub users. */
abstract class StartBase extends AppTest {

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** "title|message" of every dialog shown in this test, oldest first. */
	static List<String> alerts() {
		List<String> texts = new ArrayList<String>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// The app's own alert layout is recognised by its title view. Plain AlertDialogs fall
			// back to the shadow's title and message, and any other dialog is left out.
			TextView title = d.findViewById(R.id.tv_alert_title);
			if (title != null) {
				texts.add(title.getText() + "|" + ((TextView) d.findViewById(R.id.tv_alert_msg)).getText());
			} else if (d instanceof AlertDialog) {
				ShadowAlertDialog s = shadowOf((AlertDialog) d);
				texts.add(s.getTitle() + "|" + s.getMessage());
			}
		}
		return texts;
	}

	static String lastAlert() {
		List<String> all = alerts();
		// Null when no dialog has been shown in this test.
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	static int count(String text) {
		int n = 0;
		for (String a : alerts()) {
			// Matches text anywhere in "title|message". Passing a title followed by "|" therefore
			// counts that title with any message.
			n += a.contains(text) ? 1 : 0;
		}
		return n;
	}

	static void pressOk() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static Fragment shown(FragmentActivity a, int container) {
		// Idles first so that a pending fragment transaction is committed before the lookup.
		idle();
		return a.getSupportFragmentManager().findFragmentById(container);
	}

	static void back(Activity a) {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	State.User user(String id) {
		// The users list is walked while holding the server state's lock, so a request cannot
		// change it during the loop.
		synchronized (server.state()) {
			for (State.User u : server.state().users) {
				if (u.user_id.equals(id)) {
					return u;
				}
			}
		}
		return null;
	}

	boolean anyUserNamed(String name) {
		synchronized (server.state()) {
			for (State.User u : server.state().users) {
				if (name.equals(u.user_name)) {
					return true;
				}
			}
		}
		return false;
	}
}
