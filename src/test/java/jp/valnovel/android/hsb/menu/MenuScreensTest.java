/*
 * Drives the app's menu screens end to end against the stub server: SNS links, policy and cloud
 * video lists, photo frames, the store, feedback and the live tool. Each test registers or signs
 * in through the AppTest helpers, taps a menu tag, waits on the UI or the server state, and
 * asserts on intents, dialogs, sounds or what the server recorded. The private helpers wait for
 * lists to fill, read row titles, and read the per-user history that the server keeps under its
 * state lock.
 */
package jp.valnovel.android.hsb.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;

import jp.valnovel.android.hsb.AppTest;
import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.activity.MPhotoActivity;
import jp.valnovel.android.hsb.activity.MainActivity;
import jp.valnovel.android.hsb.activity.StoreActivity;
import jp.valnovel.android.hsb.fragment.livetool.LiveToolTopFragment;
import jp.valnovel.android.hsb.video.WebViewPlayerActivity;
import jp.valnovel.android.hsb.view.FireAnimationView;
import jp.valnovel.android.ia.R;
import stubserver.State;

public class MenuScreensTest extends AppTest {

	@Test
	public void snsPolicyAndCloudVideoListTheServerRowsForMembersOnly() {
		MainActivity free = register("Snsfan");
		tap(free, "sns");
		String join = free.getString(R.string.join_member_message);
		// The null check runs first because shadowOf on a missing dialog would throw inside the
		// wait.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& join.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// A non-member only gets the join prompt, so the item list is never inflated.
		assertNull(free.findViewById(R.id.item_list));

		MainActivity main = member("Menufan");
		tap(main, "sns");
		ListView sns = list(main, 2);
		assertEquals(Arrays.asList("Twitter", "Facebook"), rows(sns));
		// A null view with position 0 and id 0 is enough to fire the list's item listener, which
		// here starts an ACTION_VIEW intent for the first link.
		sns.performItemClick(null, 0, 0);
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://twitter.com/test_artist", browser.getDataString());

		// Going back returns to the menu, so the next tap finds its icon.
		main.back();
		tap(main, "policy");
		ListView policies = list(main, 2);
		assertEquals(Arrays.asList("Music first", "Live every month"), rows(policies));
		// A null convertView makes the adapter inflate a fresh row, so the description is read as
		// the adapter builds it.
		assertEquals("Every song is written for the fans.", ((TextView) policies.getAdapter().getView(0, null, policies)
				.findViewById(R.id.list_item_description)).getText().toString());

		main.back();
		tap(main, "cloudvideo");
		ListView videos = list(main, 2);
		assertEquals(Arrays.asList("Live at the Hall", "Making of the album"), rows(videos));
		videos.performItemClick(null, 1, 1);
		WebViewPlayerActivity player = follow(WebViewPlayerActivity.class);
		ViewGroup box = player.findViewById(R.id.back_container);
		// The player adds its WebView as the last child of back_container, so the last child is
		// taken.
		WebView web = (WebView) box.getChildAt(box.getChildCount() - 1);
		// The loaded URL must end in /302, which ties the played video to the second row that was
		// tapped.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/302"));
	}

	@Test
	public void photoFramesAndStoreListTheirItemsAndAStoreVisitIsRecorded() {
		MainActivity main = member("Menufan");
		tap(main, "mphoto");
		MPhotoActivity photo = follow(MPhotoActivity.class);
		assertEquals(Arrays.asList("Spring frame", "Tour frame"), rows(list(photo, 2)));

		tap(main, "store");
		StoreActivity store = follow(StoreActivity.class);
		ListView items = list(store, 2);
		assertEquals(Arrays.asList("Tour T-shirt", "Photo book"), rows(items));
		items.performItemClick(null, 1, 1);
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The store row opens the item's page on the stub server. The visit is reported in a
		// separate request, so the history is polled rather than read once.
		assertEquals(server.state().url + "store/item/502", browser.getDataString());
		waitFor(() -> history("store_visit").equals(Arrays.asList("502")));
	}

	@Test
	public void feedbackSendsTheTextAndAnEmptyOneIsRefused() {
		MainActivity main = register("Feedbackfan");
		tap(main, "feedback");
		waitFor(() -> main.findViewById(R.id.feedback_text) != null
				&& ((TextView) main.findViewById(R.id.feedback_text)).getText().toString().startsWith("Tell us"));

		// Non-ASCII text plus &, %, = and + checks that the text survives request encoding
		// unchanged.
		String text = "最高のライブ! Rock & roll, 100% fun = joy+more";
		ShadowSoundPool sounds = sounds();
		type(main, R.id.feedback_edittext, text);
		click(main, R.id.feedback_send_button);
		waitFor(() -> history("feedback").size() == 1);
		assertEquals(text, history("feedback").get(0));
		waitFor(() -> ((EditText) main.findViewById(R.id.feedback_edittext)).getText().length() == 0);
		assertTrue(sounds.wasResourcePlayed(R.raw.feed_back_send_success));

		// The field was cleared after the first send, so this send is empty and must be refused
		// with the param_null dialog.
		click(main, R.id.feedback_send_button);
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_msg) != null);
		assertEquals(main.getString(R.string.param_null), ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.tv_alert_msg)).getText().toString());
		// The history still holds one entry, so the refused send never reached the server.
		assertEquals(1, history("feedback").size());
	}

	@Test
	public void liveToolCountsShakesAndSavesThemWhenLeft() throws InterruptedException {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		// Without a registered accelerometer the live tool would have no sensor to listen to.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		MainActivity main = member("Menufan");

		tap(main, "livetools");
		waitFor(() -> !shadowOf(sensors).getListeners().isEmpty());
		View fire = ((ViewGroup) main.getSupportFragmentManager().findFragmentById(R.id.main_content_area).getView())
				.getChildAt(0);
		assertTrue(fire instanceof FireAnimationView && fire.isShown());
		// The invalidation flag is cleared first, so the wait below sees only a redraw that
		// happens after this point.
		shadowOf(fire).clearWasInvalidated();
		waitFor(() -> shadowOf(fire).wasInvalidated()); // the flame is redrawn frame after frame
		main.back(); // leaving stops the flame and listening to the sensor
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		// The first sleep and idle let any frame already queued run. The flag is cleared only
		// after that, so the final check catches only frames that keep coming after leaving.
		Thread.sleep(100);
		ShadowLooper.idleMainLooper();
		shadowOf(fire).clearWasInvalidated();
		Thread.sleep(100);
		ShadowLooper.idleMainLooper();
		assertFalse(shadowOf(fire).wasInvalidated());

		tap(main, "livetools");
		waitFor(() -> !shadowOf(sensors).getListeners().isEmpty());
		// The fragment itself is the registered sensor listener.
		assertTrue(shadowOf(sensors).getListeners().get(0) instanceof LiveToolTopFragment);
		ShadowSoundPool sounds = sounds();
		// Trace: 25 counts, the second 25 comes too soon, then 600 ms later 12 is too weak and 30
		// counts. That gives 2 shakes and 2 shake sounds.
		shake(sensors, accelerometer, 25f);
		shake(sensors, accelerometer, 25f); // the same swing: too soon to count
		Thread.sleep(600);
		shake(sensors, accelerometer, 12f); // a gentle move, no shake
		shake(sensors, accelerometer, 30f);
		assertEquals(2, sounds.getResourcePlaybacks(R.raw.live_tool_open_fire_shake).size()); // once a counted shake
		main.back();
		// The count is sent when the screen is left, and it arrives as the single entry "2".
		waitFor(() -> history("shake").size() == 1);
		assertEquals(Arrays.asList("2"), history("shake"));
		tap(main, "account");
		waitFor(() -> main.findViewById(R.id.account_top_shake_count_text_view) != null
				&& "2".equals(((TextView) main.findViewById(R.id.account_top_shake_count_text_view)).getText().toString()));
	}

	/**
	 * Strength goes on the x axis with about 9.8 on z, so only the sideways value changes between
	 * shakes.
	 */
	private static void shake(SensorManager sensors, Sensor s, float strength) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(s).setValues(new float[] {strength, 0f, 9.8f}).build());
	}

	/** The item list of the screen once it holds n rows. */
	private static ListView list(Activity a, int n) {
		// Waiting for exactly n rows keeps callers from reading a list that is still loading.
		waitFor(() -> a.findViewById(R.id.item_list) != null
				&& ((ListView) a.findViewById(R.id.item_list)).getAdapter().getCount() == n);
		return a.findViewById(R.id.item_list);
	}

	/** The titles the rows show. */
	static List<String> rows(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh with a null convertView, so no recycled view can show
			// another row's title.
			View row = list.getAdapter().getView(i, null, list);
			titles.add(((TextView) row.findViewById(R.id.list_item_title)).getText().toString());
		}
		return titles;
	}

	/** What the server recorded for the logged-in user under kind. */
	private List<String> history(String kind) {
		State state = server.state();
		// The copy is made under the state lock because the server thread writes these lists. A
		// missing kind gives an empty list, and a missing user gives null.
		synchronized (state) {
			for (State.User u : state.users) {
				if (u.user_id.equals(MATConfig.USER_ID)) {
					return new ArrayList<String>(u.history.getOrDefault(kind, new ArrayList<String>()));
				}
			}
		}
		return null;
	}
}
