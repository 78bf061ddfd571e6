/*
 * Drives StartActivity through several flows: registration, coming back with a stored login,
 * mailing a forgotten transfer id, moving data to this device, and the terms, privacy and contact
 * pages. Each test types and clicks through the screen, then waits for the alert or screen change
 * that the server's answer causes. server.state() shows the users and mails the requests produced,
 * and DataStoreUtil shows what the app stored on the device. MATConfig's static login fields are
 * cleared where a test needs the app to read the stored values again.
 */
package jp.valnovel.android.hsb.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.activity.MainActivity;
import jp.valnovel.android.hsb.activity.StartActivity;
import jp.valnovel.android.hsb.fragment.MainFragment;
import jp.valnovel.android.hsb.fragment.startup.ContactFragment;
import jp.valnovel.android.hsb.fragment.startup.PrivacyPolicyFragment;
import jp.valnovel.android.hsb.fragment.startup.TermsOfUseFragment;
import jp.valnovel.android.hsb.fragment.startup2.ForgotIdFragment;
import jp.valnovel.android.hsb.fragment.startup2.RegisterFragment;
import jp.valnovel.android.hsb.net.HttpClient;
import jp.valnovel.android.hsb.util.DataStoreUtil;
import jp.valnovel.android.ia.R;
import stubserver.State;

/** The first screen: register, come back, forgot transfer id, move data, the page links (served by the stub). */
public class StartScreensTest extends StartBase {

	@Test
	public void registerSendsDeviceAndStoresLogin() throws Exception {
		// The push id is taken first so it can be compared with the device_token the server stored
		// at registration.
		String pushId = GoogleCloudMessaging.getInstance(RuntimeEnvironment.getApplication()).register(MATConfig.SENDER_ID);
		MainActivity main = register("Sixteen_chars_ok");
		DataStoreUtil ds = DataStoreUtil.getInstance(main);
		State.User u = user(ds.getDataFromDb("tag_userid", null));
		assertEquals("Sixteen_chars_ok", u.user_name);
		assertEquals(u.user_token, ds.getDataFromDb("tag_usertoken", null));
		assertEquals(u.transfer_id, ds.getDataFromDb("tag_transfer_id", null));
		assertEquals("2", u.device_type);
		assertEquals(Build.VERSION.RELEASE, u.os_version);
		assertEquals(pushId, u.device_token);
		assertTrue(shown(main, R.id.main_content_area) instanceof MainFragment);
	}

	@Test
	public void badNamesAreRefusedBeforeSendingAndNgWordsByTheServer() {
		StartActivity a = start();
		String limit = str(R.string.register_username_length_limit);
		// empty, blank, 1 char, 17 chars, a space, a hyphen, 6 CJK chars (18 bytes)
		for (String name : new String[] {"", "   ", "a", "abcdefghijklmnopq", "ab cd", "ab-cd", "\u540d\u524d\u540d\u524d\u540d\u524d"}) {
			// Each name gets the length-limit alert, and none reaches the server: afterwards no
			// user has the trimmed name.
			type(a, R.id.register_create_user, name);
			click(a, R.id.register_continue);
			// The name is the assertion message, so a failure shows which input got through.
			assertEquals(name, str(R.string.error) + "|" + limit, lastAlert());
			assertFalse(anyUserNamed(name.trim()));
		}
		// A name of allowed form passes the local check but is refused by the server with an alert
		// ending in the NG word tip; the start screen stays open.
		type(a, R.id.register_create_user, "bakayaro");
		click(a, R.id.register_continue);
		waitFor(() -> lastAlert().endsWith(str(R.string.ng_word_tip)));
		assertFalse(a.isFinishing());
		assertFalse(anyUserNamed("bakayaro"));
	}

	@Test
	public void storedLoginSkipsRegistration() {
		MainActivity first = register("Comeback");
		// The login is kept and the static copies cleared, so the checks below prove the start
		// screen read them back from storage.
		String id = MATConfig.USER_ID, token = MATConfig.USER_TOKEN;
		// The user count proves that no second user was registered on the way back.
		int users = server.state().users.size();
		MATConfig.USER_ID = MATConfig.USER_TOKEN = null;

		StartActivity again = start();
		assertTrue(again.isFinishing());
		follow(MainActivity.class);
		assertEquals(id, MATConfig.USER_ID);
		assertEquals(token, MATConfig.USER_TOKEN);
		assertEquals(users, server.state().users.size());

		// all three stored values are needed: without the transfer id the user stays here
		DataStoreUtil.getInstance(first).removeDataFromDb("tag_transfer_id");
		assertFalse(start().isFinishing());
	}

	@Test
	public void forgotTransferIdMailsItAndGoesBack() {
		StartActivity a = start();
		click(a, R.id.register_forgot);
		assertTrue(shown(a, R.id.start_content_area) instanceof ForgotIdFragment);
		// The mail count before the step gives the index at which the new mail is read.
		int mails = server.state().mails.size();

		// An address without a domain suffix fails the format check; the alert is there without
		// waiting.
		type(a, R.id.forgot_id_edittext, "hanako@example");
		click(a, R.id.forgot_id_btn);
		assertEquals(str(R.string.error) + "|" + str(R.string.transfer_setting_email_format_error), lastAlert());

		// A well-formed address the server does not know gives the user-not-exist alert and no
		// mail.
		type(a, R.id.forgot_id_edittext, "nobody@example.com");
		click(a, R.id.forgot_id_btn);
		waitFor(() -> lastAlert().endsWith(str(R.string.user_not_exit)));
		assertEquals(mails, server.state().mails.size());

		// The spaces are trimmed before sending, since the mail goes to the address without them.
		type(a, R.id.forgot_id_edittext, " hanako@example.com ");
		click(a, R.id.forgot_id_btn);
		waitFor(() -> lastAlert().endsWith(str(R.string.forgot_id_send_success)));
		State.Mail m = server.state().mails.get(mails);
		assertEquals("hanako@example.com", m.to);
		assertTrue(m.body.contains("TRANSFER1001"));
		pressOk();
		assertTrue(shown(a, R.id.start_content_area) instanceof RegisterFragment);
	}

	@Test
	public void moveDataLogsInAsTheUserOfTheTransferId() {
		register("Olddevice");
		// the menu registered for pushes, as no id was stored
		waitFor(() -> !GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication()).isEmpty());
		// Read once registration has stored it, to check later that moving data keeps this push id
		// for the user.
		String pushId = GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication());
		State.User u = user(MATConfig.USER_ID);
		String oldToken = u.user_token;
		DataStoreUtil ds = DataStoreUtil.getInstance(RuntimeEnvironment.getApplication());
		// With all three stored values removed and MATConfig's copies cleared, the start screen
		// shows registration instead of going on to the menu.
		for (String k : new String[] {"tag_userid", "tag_usertoken", "tag_transfer_id"}) {
			ds.removeDataFromDb(k);
		}
		MATConfig.USER_ID = MATConfig.USER_TOKEN = null;

		StartActivity a = start();
		click(a, R.id.register_movedata);
		idle();
		String idError = str(R.string.error) + "|" + str(R.string.transfer_movedata_id_error);
		// Nine digits with spaces fails the id check at once. A well-formed id the server does not
		// know gives the same alert after the request, so the count reaches 2.
		type(a, R.id.movedata_transfer_id, " 123456789 ");
		click(a, R.id.movedata_btn);
		assertEquals(idError, lastAlert());
		type(a, R.id.movedata_transfer_id, "NOSUCHID1234");
		click(a, R.id.movedata_btn);
		waitFor(() -> count(idError) == 2);

		// The real transfer id first asks for confirmation; after OK the start screen finishes and
		// the menu follows.
		type(a, R.id.movedata_transfer_id, u.transfer_id);
		click(a, R.id.movedata_btn);
		waitFor(() -> lastAlert().contains(str(R.string.transfer_movedata_tip_msg)));
		pressOk();
		waitFor(() -> a.isFinishing());
		follow(MainActivity.class);
		assertEquals(u.user_id, ds.getDataFromDb("tag_userid", null));
		// Moving data gives the user a new token, which is what the device now stores; the user
		// id, transfer id and push registration stay the same.
		assertNotEquals(oldToken, u.user_token);
		assertEquals(u.user_token, ds.getDataFromDb("tag_usertoken", null));
		assertEquals(u.transfer_id, ds.getDataFromDb("tag_transfer_id", null));
		assertEquals(pushId, u.device_token);
		assertEquals(pushId, GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void termsPrivacyAndContactOpenTheirPages() {
		StartActivity a = start();
		TextView policy = a.findViewById(R.id.register_private_policy);
		// The policy text holds two clickable spans: the first opens the terms and the second the
		// privacy page.
		ClickableSpan[] links = ((Spanned) policy.getText()).getSpans(0, policy.length(), ClickableSpan.class);
		assertEquals(2, links.length);

		links[0].onClick(policy);
		assertTrue(shown(a, R.id.start_content_area) instanceof TermsOfUseFragment);
		assertEquals(MATConfig.URL + "instruction/terms?language=en", page(a));
		a.back();
		links[1].onClick(policy);
		assertTrue(shown(a, R.id.start_content_area) instanceof PrivacyPolicyFragment);
		assertEquals(MATConfig.URL + "instruction/privacy?language=en", page(a));
		a.back();
		// Lets the fragment change from the second back() finish before the contact button is
		// looked up.
		idle();
		click(a, R.id.register_contact);
		assertTrue(shown(a, R.id.start_content_area) instanceof ContactFragment);
		assertEquals(MATConfig.URL + "instruction/contact?language=en", page(a));
		// The register form is no longer in the view tree while the contact page shows.
		assertNull(a.findViewById(R.id.register_create_user));
	}

	/**
	 * Reads the URL the page's WebView last loaded and fetches it again, failing unless an HTML
	 * document is served there. It assumes the fragment's view is a ViewGroup with the WebView as
	 * its first child.
	 */
	private static String page(StartActivity a) {
		ViewGroup frame = (ViewGroup) shown(a, R.id.start_content_area).getView();
		String url = shadowOf((WebView) frame.getChildAt(0)).getLastLoadedUrl();
		assertTrue(url, new HttpClient().doGet(url, null).startsWith("<!DOCTYPE html>"));
		return url;
	}
}
