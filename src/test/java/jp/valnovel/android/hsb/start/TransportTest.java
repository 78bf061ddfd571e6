/*
 * Checks how the app's two request paths handle each status the server can return for top/index.
 * MainActivity.getData calls back with the raw answer, and DataLoader posts a Message to a
 * handler. StubServer.answerNext forces the status of the next top/index answer, and the reached
 * list records which answers got through to the caller, so an error status must show an alert and
 * leave reached untouched. Further tests cover a 0403 answer, trial and expiry alerts driven by
 * the payment status, and restored or recreated screens going back through StartActivity.
 */
package jp.valnovel.android.hsb.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.activity.MainActivity;
import jp.valnovel.android.hsb.activity.StartActivity;
import jp.valnovel.android.hsb.activity.map.FriendsDetailsActivity;
import jp.valnovel.android.hsb.activity.map.ScheduleDetailActivity;
import jp.valnovel.android.hsb.activity.map.SpotDetailsActivity;
import jp.valnovel.android.hsb.activity.map.TicketActivity;
import jp.valnovel.android.hsb.fragment.TicketFragment;
import jp.valnovel.android.hsb.fragment.account.AccontEditFragment;
import jp.valnovel.android.hsb.net.DownloadTask;
import jp.valnovel.android.hsb.util.DataLoader;
import jp.valnovel.android.hsb.util.DataStoreUtil;
import jp.valnovel.android.ia.R;
import stubserver.StubServer;

/**
 * What the two transports (DownloadTask through BaseActivity.getData, DataLoader) do with each
 * status of a top/index answer, and the restart after the process was killed.
 */
public class TransportTest extends StartBase {

	/**
	 * Entries are "task <answer>" from getData and "loader <what>" from DataLoader, in arrival
	 * order.
	 */
	private final List<String> reached = new ArrayList<String>();

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			reached.add("loader " + msg.what);
		}
	};

	/** Asks for top/index through DownloadTask (loader false) or DataLoader (loader true). */
	private void topIndex(MainActivity main, boolean loader) {
		if (loader) {
			// DataLoader takes the full URL and a parameter string encoded by DownloadTask, while
			// getData takes the path and a map.
			new DataLoader(main, MATConfig.URL + "top/index", handler)
					.execute(DownloadTask.mapParams2String(new HashMap<String, String>()));
		} else {
			main.getData(result -> reached.add("task " + result), "top/index", new HashMap<String, String>(), false);
		}
	}

	@Test
	public void onlySuccessAndUnknownCodesReachTheScreen() {
		MainActivity main = register("Codefan");
		String error = str(R.string.error) + "|";
		// Each row holds a status, the alert both paths show, and, where DataLoader shows a
		// different one, that alert. For example, 0009 shows the name-in-use message through
		// getData but the user-exists message through DataLoader.
		String[][] codes = {
				{"0011", str(R.string.disabled_account_title) + "|error", null},
				{"0001", error + str(R.string.param_error), null},
				{"0003", error + str(R.string.param_null), null},
				{"0004", error + str(R.string.repeat_login), null},
				{"0007", error + str(R.string.fail), null},
				{"0008", error + str(R.string.email_not_validetion), null},
				{"0009", error + str(R.string.register_username_inuse), error + str(R.string.user_exit)},
				{"0500", error + str(R.string.system_error), null},
				{"0010", error + str(R.string.email_error), null}};
		for (String[] c : codes) {
			for (boolean loader : new boolean[] {false, true}) {
				// The alert count before the request lets the wait end on exactly one new dialog.
				int shown = alerts().size();
				StubServer.answerNext("top/index", c[0]);
				topIndex(main, loader);
				waitFor(() -> alerts().size() == shown + 1);
				assertEquals(c[0], loader && c[2] != null ? c[2] : c[1], lastAlert());
			}
		}
		// None of the listed codes reached the caller on either path.
		assertEquals(0, reached.size());

		// an unlisted code reaches the screen too, which decides what to do with it
		for (boolean loader : new boolean[] {false, true}) {
			StubServer.answerNext("top/index", "0404");
			topIndex(main, loader);
			// The 0404 answer reaches both callers: getData gets the raw answer with that status,
			// and DataLoader sends what 0, so reached grows to 1 and then 2.
			waitFor(() -> reached.size() == (loader ? 2 : 1));
		}
		// Two plain requests follow. The plain DataLoader answer arrives as what 2000, so success
		// and an unknown status reach the handler with different codes.
		topIndex(main, false);
		topIndex(main, true);
		waitFor(() -> reached.size() == 4);
		assertTrue(reached.get(0).startsWith("task {\"status\":\"0404\""));
		assertEquals("loader 0", reached.get(1));
		assertTrue(reached.contains("loader 2000"));
		assertFalse(main.isFinishing());

		// so does an answer without a status
		for (boolean loader : new boolean[] {false, true}) {
			// Without a status field, getData receives an answer starting with payment_status, and
			// DataLoader again sends what 0.
			StubServer.answerNext("top/index", null);
			topIndex(main, loader);
			waitFor(() -> reached.size() == (loader ? 6 : 5));
		}
		assertTrue(reached.get(4).startsWith("task {\"payment_status\""));
		assertEquals("loader 0", reached.get(5));
	}

	@Test
	public void forbiddenClearsTheLoginAndRestartsAtRegistration() {
		for (boolean loader : new boolean[] {false, true}) {
			// Each path gets its own newly registered user, since the 0403 answer clears the login
			// of the first.
			MainActivity main = register(loader ? "Forbidden2" : "Forbidden1");
			// Cleared so that the next started activity read below is the one the 0403 answer
			// caused.
			shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
			StubServer.answerNext("top/index", "0403");
			topIndex(main, loader);
			waitFor(() -> main.isFinishing());
			assertTrue(reached.isEmpty());
			DataStoreUtil ds = DataStoreUtil.getInstance(main);
			// The 0403 answer removed the stored user id and token, and the caller got nothing.
			assertNull(ds.getDataFromDb("tag_userid", null));
			assertNull(ds.getDataFromDb("tag_usertoken", null));
			StartActivity start = follow(StartActivity.class);
			assertFalse(start.isFinishing());
			assertTrue(start.findViewById(R.id.register_create_user).isShown());
		}
	}

	@Test
	public void trialMessageOnFirstLoginThenExpiryOnceEach() {
		StartActivity start = start();
		type(start, R.id.register_create_user, "Trialfan");
		click(start, R.id.register_continue);
		waitFor(() -> start.isFinishing());
		// Payment status 3 is set after registration and before the menu is followed, so the trial
		// title shows exactly once.
		StubServer.setPaymentStatus(MATConfig.USER_ID, 3);
		MainActivity main = follow(MainActivity.class);
		String trial = str(R.string.ten_free_day_title) + "|", over = str(R.string.ten_free_day_over_title) + "|";
		waitFor(() -> count(trial) == 1);
		topIndex(main, true);
		waitFor(() -> reached.size() == 1);
		// A DataLoader answer in the trial state leaves the user counted as paying.
		assertTrue(MATConfig.payUser);

		// Status 0 ends the trial. Three more requests take reached from 1 to 4, show the over
		// title once and no further trial title, and turn payUser false.
		StubServer.setPaymentStatus(MATConfig.USER_ID, 0);
		topIndex(main, true);
		topIndex(main, false);
		topIndex(main, true);
		waitFor(() -> reached.size() == 4);
		assertEquals(1, count(trial));
		assertEquals(1, count(over));
		assertFalse(MATConfig.payUser);
	}

	@Test
	public void restoredAfterProcessDeathComesBackAtStart() {
		register("Restorefan");
		ActivityController<MainActivity> before = Robolectric.buildActivity(MainActivity.class).setup();
		Bundle saved = new Bundle();
		// The state saved from a set-up menu stands for what a restarted process hands back.
		before.saveInstanceState(saved);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

		// A menu created from that bundle finishes at once and starts an activity with
		// FLAG_ACTIVITY_CLEAR_TASK. StartActivity then finishes, since the login is stored, and
		// leads to the menu.
		assertTrue(Robolectric.buildActivity(MainActivity.class).create(saved).get().isFinishing());
		Intent restart = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(follow(StartActivity.class).isFinishing());
		follow(MainActivity.class);
	}

	@Test
	public void aRecreatedScreenRestartsTheAppWithoutRestoringItsScreens() {
		register("Rotatefan");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Two fragments are placed in the menu first, so recreate() has fragment state it could
		// restore.
		main.get().replace(new AccontEditFragment(0, "Rotatefan"));
		main.get().replace(new TicketFragment(21));
		shadowOf(Looper.getMainLooper()).idle();
		// Each screen gets its id as an extra: scheduleId is an int for the ticket screen but a
		// string for the schedule detail.
		List<ActivityController<? extends Activity>> screens = Arrays.asList(main,
				Robolectric.buildActivity(TicketActivity.class, new Intent().putExtra("scheduleId", 21)).setup(),
				Robolectric.buildActivity(ScheduleDetailActivity.class, new Intent().putExtra("scheduleId", "21")).setup(),
				Robolectric.buildActivity(SpotDetailsActivity.class, new Intent().putExtra("spot_id", "11")).setup(),
				Robolectric.buildActivity(FriendsDetailsActivity.class, new Intent().putExtra("friend_id", "2")).setup());
		for (ActivityController<? extends Activity> screen : screens) {
			// Clearing first makes the next started activity the one this recreate caused, which
			// must be StartActivity.
			shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
			screen.recreate();
			assertTrue(screen.get().isFinishing());
			assertEquals(StartActivity.class.getName(),
					shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
