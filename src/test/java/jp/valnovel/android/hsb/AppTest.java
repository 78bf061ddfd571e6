/*
 * Base for the app-level tests: each test starts a fresh stub server, clears static app state, and
 * ends by waiting for background work. Helpers drive the UI the way a user would (start, type,
 * click, follow the next started activity), and waitFor runs the main looper between polls because
 * requests finish on real threads and post back to it. Composite helpers chain these: register
 * creates a user and reaches the menu, and member and paying turn that user into a paying one
 * after a restart.
 */
package jp.valnovel.android.hsb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import com.nostra13.universalimageloader.core.ImageLoader;

import jp.valnovel.android.hsb.activity.BaseActivity;
import jp.valnovel.android.hsb.activity.MainActivity;
import jp.valnovel.android.hsb.activity.StartActivity;
import jp.valnovel.android.hsb.util.DataStoreUtil;
import jp.valnovel.android.hsb.util.HSBSoundPool;
import jp.valnovel.android.hsb.util.ScreenManager;
import jp.valnovel.android.ia.R;
import stubserver.StubServer;

/**
 * Runs the app from its launcher against the stub server. Requests run on real threads, so
 * waitFor runs the main looper until a condition holds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected StubServer server;

	@Before
	public void startServer() {
		server = StubServer.start();
		// a new process: no screen or receiver of an earlier test is alive
		ReflectionHelpers.setStaticField(ScreenManager.class, "instance", null);
		// Clearing the broadcast manager singleton makes the next getInstance build a new one for
		// this test's application.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		// Sign-in state lives in static fields that outlive a test; clearing them makes each test
		// start signed out.
		MATConfig.USER_ID = null;
		MATConfig.USER_TOKEN = null;
		MATConfig.TRANSFER_ID = null;
	}

	/**
	 * Ends the test only when the work that it started in the app has ended, while the test's
	 * application still exists.
	 */
	@After
	public void finishWork() {
		settle();
	}

	/**
	 * Waits until the app's downloads and image loads have ended and what they posted to the main
	 * looper has run.
	 */
	protected static void settle() {
		// The image loader keeps its executors in private fields of its engine, read by reflection
		// so that their queues can be checked.
		Object images = ReflectionHelpers.getField(ImageLoader.getInstance(), "engine");
		// Every check must pass in the same poll: a finished task may post to the looper, and a
		// looper message may start new work, so the wait ends only on a pass where all pools and
		// the looper are idle.
		waitFor(() -> idle(BaseActivity.threadPool) && idle(AsyncTask.THREAD_POOL_EXECUTOR)
				&& idle(ReflectionHelpers.getField(images, "taskDistributor"))
				&& idle(ReflectionHelpers.getField(images, "taskExecutor"))
				&& idle(ReflectionHelpers.getField(images, "taskExecutorForCachedImages"))
				&& shadowOf(Looper.getMainLooper()).isIdle());
	}

	private static boolean idle(Object executor) {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
		// Requires both no running task and an empty queue, since either alone can hold while work
		// is still pending.
		return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
	}

	protected static void waitFor(Callable<Boolean> condition) {
		// 15 seconds from now; past that the wait fails instead of hanging the build.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				// Runs posted main-thread work before each check, so results that callbacks
				// deliver are visible to the condition.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				// The short sleep gives background threads time to progress between polls.
				Thread.sleep(20);
			}
		} catch (AssertionError | RuntimeException e) {
			// Assertion failures and runtime exceptions from the condition pass through unchanged,
			// so the test reports its own message.
			throw e;
		} catch (Exception e) {
			// Checked exceptions from Callable.call are wrapped, so waitFor needs no throws
			// clause.
			throw new RuntimeException(e);
		}
	}

	/** Builds the activity that the app started last, as the system would. */
	protected static <T extends Activity> T follow(Class<T> type) {
		// Takes the next start intent from the shadow application's queue and consumes it, so each
		// started activity is followed once.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup runs create, start and resume with the intent that was sent, so the activity sees
		// the same extras it was launched with.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// Fails with a clear message when the id is not in the current layout, instead of a
		// NullPointerException.
		assertNotNull(v);
		v.performClick();
	}

	protected static StartActivity start() {
		// Builds a fresh launcher activity on every call, independent of any earlier start intent.
		return Robolectric.buildActivity(StartActivity.class).setup().get();
	}

	/** Registers a new user from the first screen and returns the main menu. */
	protected static MainActivity register(String name) {
		StartActivity start = start();
		type(start, R.id.register_create_user, name);
		click(start, R.id.register_continue);
		// The start screen finishes only after registration has been answered, so by then the next
		// activity has been started.
		waitFor(() -> start.isFinishing());
		MainActivity main = follow(MainActivity.class);
		// the menu's own top/index has come: the app stores the new (free) user's payment state
		waitFor(() -> DataStoreUtil.getInstance(main).getIntFromDb(MATConfig.USER_ID, -1) != -1);
		return main;
	}

	/** A new user whom the server made a paying member, back at the menu after a restart. */
	protected static MainActivity member(String name) {
		register(name);
		return paying();
	}

	/** The signed-in user, made a paying member by the server, back at the menu after a restart. */
	protected static MainActivity paying() {
		// The server-side status changes first; the restart below then reads it through the normal
		// start flow.
		StubServer.setPaymentStatus(MATConfig.USER_ID, 1);
		start();
		MainActivity main = follow(MainActivity.class);
		// Waits until the app's start requests have set the payUser flag.
		waitFor(() -> MATConfig.payUser);
		return main;
	}

	/** The app's sound pool with every sound loaded and nothing played yet. */
	protected static ShadowSoundPool sounds() {
		// The platform pool and the map of loaded sounds are private fields of the sound pool
		// helper, read by reflection.
		ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(HSBSoundPool.INSTANCE, "soundPool"));
		Map<Integer, Integer> loaded = ReflectionHelpers.getField(HSBSoundPool.INSTANCE, "soundPoolMap");
		// Tells the shadow pool that heart_beat has loaded; the wait then expects 28 entries in
		// the loaded map.
		pool.notifyResourceLoaded(R.raw.heart_beat, true);
		waitFor(() -> loaded.size() == 28);
		// Forgets the play calls made so far, so a test sees only the sounds it triggers.
		pool.clearPlayed();
		return pool;
	}

	/** Taps the main menu icon of a feature. */
	protected static void tap(MainActivity main, String feature) {
		// Menu icons appear only after loading, so this waits until a view tagged with the feature
		// name exists.
		waitFor(() -> main.getWindow().getDecorView().findViewWithTag(feature) != null);
		main.getWindow().getDecorView().findViewWithTag(feature).performClick();
	}
}
