/*
 * Exercises the account settings switches: push stored on the server, sound stored locally across
 * a restart, and Facebook and Twitter links that set the account's flags and show the linked name.
 * toggle clicks a switch and lets queued work run, and openSettings waits until the push switch is
 * shown checked, which means the settings answer has been applied. The Twitter sign-in is finished
 * by fetching the sign-in address from the stub server and handing its redirect back to the login
 * WebView, as a browser would.
 */
package jp.valnovel.android.hsb.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Switch;

import java.net.HttpURLConnection;
import java.net.URL;

import com.facebook.Request;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import jp.valnovel.android.hsb.activity.MainActivity;
import jp.valnovel.android.hsb.activity.TWLoginActivity;
import jp.valnovel.android.hsb.util.DataStoreUtil;
import jp.valnovel.android.hsb.util.HSBSoundPool;
import jp.valnovel.android.hsb.util.MyTwitter;
import jp.valnovel.android.ia.R;

public class AccountSettingTest extends AccountTestBase {

	private Switch toggle(int id) {
		Switch s = (Switch) view(id);
		s.performClick();
		// The condition is always true, so this call counts only for what waitFor does on its way
		// to checking it.
		waitFor(() -> true);
		return s;
	}

	private void openSettings() {
		tap(R.id.account_top_setting_area);
		// Push starts on for a new account, so a checked switch shows the server's settings have
		// arrived; waiting for the view alone could let the answer arrive after the first toggle.
		waitFor(() -> view(R.id.account_setting_push_switch) != null && ((Switch) view(R.id.account_setting_push_switch)).isChecked());
	}

	@Test
	public void pushAndSoundSwitches() {
		openAccount("Pushfan");
		openSettings();
		// Each flip is checked on the server: off gives push_set 0, and on again gives 1.
		toggle(R.id.account_setting_push_switch);
		waitFor(() -> account().push_set == 0);
		toggle(R.id.account_setting_push_switch);
		waitFor(() -> account().push_set == 1);

		// Sound off is stored, and the next start shows it off.
		assertTrue(((Switch) view(R.id.account_setting_sound_switch)).isChecked());
		toggle(R.id.account_setting_sound_switch);
		// Sound is kept in the local store under "enableSound"; the default of true makes a
		// missing value fail the assertion rather than pass it.
		assertFalse(DataStoreUtil.getInstance(main).getBooleanFromDb("enableSound", true));
		// main is replaced with the activity follow returns after start(), since every helper
		// reads through main.
		start();
		main = follow(MainActivity.class);
		tapAccountIcon();
		tap(R.id.account_top_setting_area);
		assertFalse(((Switch) view(R.id.account_setting_sound_switch)).isChecked());
		toggle(R.id.account_setting_sound_switch);
		// Turning sound back on must reach the process-wide HSBSoundPool, not only the stored
		// flag.
		assertTrue(HSBSoundPool.INSTANCE.isEnable());
	}

	@Test
	public void facebookAndTwitterLinksAreStoredShownAndCleared() throws Exception {
		// Signing out first clears any Twitter sign-in left by an earlier test, so the switch
		// below must open the sign-in page.
		MyTwitter.getInstance().logout(RuntimeEnvironment.getApplication());
		// The name given here is what the Facebook row must show once linked.
		Request.setUserForTest("Fb Fan", "fbfan@example.com");
		openAccount("Linkfan");
		openSettings();

		// Facebook: the stand-in signs in at once; the settings show what MyFacebook stores (the name).
		Switch fb = toggle(R.id.account_setting_facebook_switch);
		waitFor(() -> text(R.id.account_setting_facebook_text).equals("Fb Fan"));
		waitFor(() -> fb.isChecked() && account().facebook == 1);
		toggle(R.id.account_setting_facebook_switch);
		waitFor(() -> text(R.id.account_setting_facebook_text).isEmpty() && account().facebook == 0);

		// Twitter: the sign-in page opens; the user signs in as tw_fan and is sent back.
		toggle(R.id.account_setting_twitter_switch);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		TWLoginActivity login = follow(TWLoginActivity.class);
		// Appending screen_name makes the stub server sign in as tw_fan; redirects are not
		// followed so that the 302's Location, the callback address, can be passed to the WebView
		// client.
		HttpURLConnection page = (HttpURLConnection) new URL(login.getIntent().getStringExtra("url") + "&screen_name=tw_fan").openConnection();
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		WebView web = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
		// True shows the app's client handled the callback itself rather than letting the WebView
		// load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location")));
		waitFor(() -> login.isFinishing() && text(R.id.account_setting_twitter_text).equals("tw_fan") && account().twitter == 1);
		// after a restart the stored tokens fetch the name again, and no page opens
		ReflectionHelpers.setStaticField(MyTwitter.class, "tw", null);
		// A one-element array gives the callback lambda somewhere to store the name.
		String[] fetched = new String[1];
		MyTwitter.getInstance().tw_getUsername(main, name -> fetched[0] = name);
		waitFor(() -> "tw_fan".equals(fetched[0]));
		// No activity started means the name came back without a sign-in page.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		toggle(R.id.account_setting_twitter_switch);
		waitFor(() -> text(R.id.account_setting_twitter_text).isEmpty() && account().twitter == 0);
		// Unlinking also deletes the stored Twitter user name.
		assertEquals(null, DataStoreUtil.getInstance(main).getDataFromDb(MyTwitter.TW_USER, null));
	}
}
