/*
 * Tests push handling end to end under Robolectric. push() broadcasts a GCM receive intent and
 * checks that the receiver started GCMIntentService. It then runs that service by hand and waits
 * until the service stops itself, after which the posted notifications and the main menu's icons
 * are read. open() replays a notification tap by launching PushCacheActivity with the type and
 * push id as strings. started() and opened() then check where the tap led: either the next started
 * activity or the fragment now in MainActivity's content area.
 */
package jp.valnovel.android.hsb.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import jp.valnovel.android.hsb.GCMIntentService;
import jp.valnovel.android.hsb.activity.MPhotoActivity;
import jp.valnovel.android.hsb.activity.MainActivity;
import jp.valnovel.android.hsb.activity.PushCacheActivity;
import jp.valnovel.android.hsb.activity.StartActivity;
import jp.valnovel.android.hsb.activity.StoreActivity;
import jp.valnovel.android.hsb.activity.mediaplay.AblumDetailsActivity;
import jp.valnovel.android.hsb.activity.mediaplay.AblumListActivity;
import jp.valnovel.android.hsb.activity.mediaplay.MRadioActivity;
import jp.valnovel.android.hsb.fragment.MainFragment;
import jp.valnovel.android.hsb.fragment.NewsDetailFragment;
import jp.valnovel.android.hsb.fragment.ScheduleDetailFragment;
import jp.valnovel.android.hsb.fragment.blog.BlogDetailFragment;
import jp.valnovel.android.hsb.util.ScreenManager;
import jp.valnovel.android.hsb.video.WebViewPlayerActivity;
import jp.valnovel.android.ia.R;

/** Pushes: the receiver and GCMIntentService's notification, and what opening one shows. */
public class PushTest extends StartBase {

	/**
	 * The Robolectric application; its shadow records broadcasts and the services and activities
	 * that were started, and its system services give the notification and keyguard state the
	 * tests read.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Delivers a push as the push service does; the service that the receiver asks for handles it. */
	private void push(String type, String pushId, String msg) {
		// The receiver does not handle the push itself; it starts a service, which is read back
		// below. All extras are strings, e.g. type "3" and push_id "11".
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("type", type).putExtra("push_id", pushId).putExtra("msg", msg));
		// Runs the main looper so the receiver's onReceive has run before the started service is
		// looked up.
		idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
		// Robolectric does not run a started service by itself, so its intent is replayed into a
		// built service; startCommand passes flags 0 and start id 1.
		GCMIntentService handler = Robolectric.buildService(GCMIntentService.class, service).create().startCommand(0, 1).get();
		// The test waits until the service has stopped itself, so the notification and icon state
		// are complete before the caller asserts.
		waitFor(() -> shadowOf(handler).isStoppedBySelf());
	}

	/**
	 * Tests read index 1 as the later of two pushes, so they rely on this list being in posting
	 * order.
	 */
	private List<Notification> notifications() {
		return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	/** Opens a push as a tap on its notification does. */
	private static void open(int type, int id) {
		// Type and id travel as strings, as in the tap intent read in the first test; setup()
		// creates, starts and resumes the activity, and idle() lets the work it posted run.
		Robolectric.buildActivity(PushCacheActivity.class, new Intent()
				.putExtra("type", String.valueOf(type)).putExtra("push_id", String.valueOf(id))).setup();
		idle();
	}

	@Test
	public void aPushIsNotifiedOnceAndMarksItsMenuIconWhileUnlocked() {
		// The plain music icon must show first, so the change to the new-icon drawable can only
		// come from the push.
		MainActivity main = register("Pushfan");
		waitFor(() -> MainMenuTest.drawable(main, "music") == R.drawable.top_music_icon);
		push("3", "11", "A new album is out");
		waitFor(() -> notifications().size() == 1);
		Notification n = notifications().get(0);
		assertEquals("A new album is out", shadowOf(n).getContentText());
		assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/2131034134"), n.sound);
		idle();
		assertEquals(R.drawable.top_music_new_icon, MainMenuTest.drawable(main, "music"));

		// the same push again is dropped; while locked only the notification comes
		push("3", "11", "A new album is out");
		// Restricted input mode stands for a locked screen. With it set, a type 5 push still posts
		// a notification, but the cloudvideo entry keeps its plain drawable.
		shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
		push("5", "301", "A new video");
		// The count is 2, not 3, because the repeated push "11" added no notification.
		waitFor(() -> notifications().size() == 2);
		assertEquals("A new video", shadowOf(notifications().get(1)).getContentText());
		idle();
		assertEquals(R.drawable.top_cloudvideo_icon, MainMenuTest.drawable(main, "cloudvideo"));

		// a tap opens what the push points to
		Intent tap = shadowOf(notifications().get(1).contentIntent).getSavedIntent();
		assertEquals(PushCacheActivity.class.getName(), tap.getComponent().getClassName());
		// The string extras are parsed to ints only because open() takes ints and turns them back
		// into strings.
		open(Integer.parseInt(tap.getStringExtra("type")), Integer.parseInt(tap.getStringExtra("push_id")));
		// Type 5 with id 301 starts the video player with "301" as its video_id extra.
		assertEquals("301", started(WebViewPlayerActivity.class).getStringExtra("video_id"));
	}

	@Test
	public void aPushForAFeatureLeftOffTheMenuIsOnlyNotified() {
		// Only news and schedule are on the menu, so a type 3 push has no entry to mark. The test
		// passes if the notification still comes and idling afterwards throws nothing.
		MainFragment.initMainFoundationIconList(new String[] { "news", "schedule" });
		register("Pushfew");
		push("3", "12", "A new album is out");
		waitFor(() -> notifications().size() == 1);
		idle();
	}

	@Test
	public void eachTypeOpensItsTargetForMembersAndAsksOthersToJoin() {
		register("Pushfree");
		// Alerts are matched as "title|message", as alerts() builds them, so count(join) is the
		// number of join dialogs shown so far.
		String join = str(R.string.join_member_title) + "|" + str(R.string.join_member_message);
		for (int type = 1; type <= 8; type++) {
			int asked = count(join);
			open(type, 1);
			// For a user who is not paying, every type except 1 and 5 asks to join. For example,
			// type 3 raises the count by one, while type 1 leaves it unchanged.
			boolean paid = type != 1 && type != 5;
			assertEquals("type " + type, paid ? asked + 1 : asked, count(join));
		}
		// Clearing the activities started during the free user's taps lets started() below read
		// only those of the paying user.
		shadowOf(app).clearNextStartedActivities();
		int asked = count(join);

		MainActivity main = paying();
		// Types 1, 2 and 6 replace the fragment in the menu's content area and pass the id as an
		// int argument; types 3, 4, 5, 7 and 8 start an activity instead. The final check proves
		// that no join dialog was added along the way.
		open(1, 33);
		assertEquals(33, opened(main, NewsDetailFragment.class).getArguments().getInt("id"));
		open(2, 21);
		assertEquals(21, opened(main, ScheduleDetailFragment.class).getArguments().getInt("scheduleId"));
		open(6, 22);
		assertEquals(22, opened(main, BlogDetailFragment.class).getArguments().getInt("id"));
		open(3, 11);
		assertEquals("11", started(AblumDetailsActivity.class).getStringExtra("albumId"));
		open(4, 1);
		started(MRadioActivity.class);
		open(5, 301);
		assertEquals("301", started(WebViewPlayerActivity.class).getStringExtra("video_id"));
		open(7, 1);
		started(MPhotoActivity.class);
		open(8, 1);
		started(StoreActivity.class);
		assertEquals(asked, count(join));
	}

	@Test
	public void aPushOpenedBehindAnotherScreenOrWithTheAppClosedOpensWhenTheMenuShows() {
		member("Pushaway");
		ActivityController<MainActivity> menu = Robolectric.buildActivity(MainActivity.class).setup();
		// The album list reached from the music entry is in front, and the menu is paused, when
		// the push is opened.
		tap(menu.get(), "music");
		menu.pause();
		AblumListActivity albums = follow(AblumListActivity.class);
		open(1, 33);
		// Opening the push finishes the screen in front; the news detail appears only after the
		// menu resumes and postResume runs.
		assertTrue(albums.isFinishing());
		menu.resume().postResume();
		assertEquals(33, opened(menu.get(), NewsDetailFragment.class).getArguments().getInt("id"));

		// Clearing ScreenManager's static instance makes the app count as closed. The push then
		// goes through StartActivity, which finishes and leads to a MainActivity showing the blog
		// detail for id 22.
		ReflectionHelpers.setStaticField(ScreenManager.class, "instance", null); // the app is closed
		open(6, 22);
		assertTrue(follow(StartActivity.class).isFinishing());
		MainActivity main = follow(MainActivity.class);
		assertEquals(22, opened(main, BlogDetailFragment.class).getArguments().getInt("id"));
	}

	/**
	 * Fails unless the fragment in the main content area is exactly of the given class (a subclass
	 * fails too); it returns the fragment so its arguments can be read.
	 */
	private static Fragment opened(MainActivity main, Class<? extends Fragment> type) {
		Fragment f = shown(main, R.id.main_content_area);
		assertEquals(type, f.getClass());
		return f;
	}

	/**
	 * Takes the oldest started activity not yet read from the application's shadow, so each call
	 * consumes one; a leftover from an earlier step makes it fail.
	 */
	private Intent started(Class<?> type) {
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}
}
