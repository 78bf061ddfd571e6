/*
 * Robolectric tests of the main menu: the top image and artist name from the server, where the
 * feature icons are placed for each icon orientation, the icons marked new, the sound played when
 * a feature opens, paid features asking a free user to join, and what the back key does. It builds
 * on StartBase helpers for registering, alerts, sounds and navigation. The icon list and
 * orientation are static settings of MainFragment, so the test that changes them puts the resource
 * values back in finally.
 */
package jp.valnovel.android.hsb.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.activity.MainActivity;
import jp.valnovel.android.hsb.fragment.MainFragment;
import jp.valnovel.android.hsb.fragment.NewsFragment;
import jp.valnovel.android.hsb.fragment.ScheduleFragment;
import jp.valnovel.android.hsb.fragment.account.AccountMemberFragment;
import jp.valnovel.android.ia.R;
import stubserver.StubServer;

/** The main menu: top/index, the icons, free and paid features, the back key. */
public class MainMenuTest extends StartBase {

	/**
	 * artistName is cleared first so the wait succeeds only when this user's top data has been
	 * loaded, not because of a value left by an earlier test.
	 */
	private static MainActivity menu(String name) {
		MATConfig.artistName = null;
		MainActivity main = register(name);
		waitFor(() -> "Test Artist".equals(MATConfig.artistName));
		return main;
	}

	private static View icon(MainActivity main, String feature) {
		return shown(main, R.id.main_content_area).getView().findViewWithTag(feature);
	}

	static int drawable(MainActivity main, String feature) {
		return shadowOf(((ImageView) icon(main, feature)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Keeps the child order and count, so comparisons check placement and not just membership.
	 */
	private static List<Object> tags(MainActivity main, int container) {
		ViewGroup g = shown(main, R.id.main_content_area).getView().findViewById(container);
		List<Object> tags = new ArrayList<Object>();
		for (int i = 0; i < g.getChildCount(); i++) {
			tags.add(g.getChildAt(i).getTag());
		}
		return tags;
	}

	@Test
	public void menuShowsTopDataAndAFreeFeatureOpensWithItsSound() {
		MainActivity main = menu("Menufan");
		// The top image URL is the server base URL followed directly by top_img, with no separator
		// added.
		assertEquals(server.state().url + server.state().top_img, MATConfig.TOP_IMAGE_URL);
		assertEquals(View.VISIBLE, main.findViewById(R.id.top_image).getVisibility());
		waitFor(() -> ((ImageView) main.findViewById(R.id.top_image)).getDrawable() != null);
		// 16 icons along the bottom edge: two rows, the inner one taking the even positions
		String[] list = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.foundation_icon_list);
		List<Object> even = new ArrayList<Object>(), odd = new ArrayList<Object>();
		// For example, positions 0, 1, 2, 3 split into [0, 2] for the top row and [1, 3] for the
		// bottom row.
		for (int i = 0; i < list.length; i++) {
			(i % 2 == 0 ? even : odd).add(list[i]);
		}
		assertEquals(even, tags(main, R.id.top_fragment_bottom_main_area_top));
		assertEquals(odd, tags(main, R.id.top_fragment_bottom_main_area_bottom));
		assertEquals(View.GONE, main.findViewById(R.id.top_fragment_left_main_area).getVisibility());
		// the stub flags blog, news and schedule as new for a new user
		assertEquals(R.drawable.top_blog_new_icon, drawable(main, "blog"));
		assertEquals(R.drawable.top_news_icon, drawable(main, "news"));
		assertEquals(R.drawable.top_schedule_new_icon, drawable(main, "schedule"));
		assertEquals(R.drawable.top_music_icon, drawable(main, "music"));

		// Taken before the click so the check below sees the sound started by it.
		ShadowSoundPool sounds = sounds();
		icon(main, "news").performClick();
		assertTrue(shown(main, R.id.main_content_area) instanceof NewsFragment);
		assertTrue(sounds.wasResourcePlayed(R.raw.news_opening));
	}

	@Test
	public void paidFeatureAsksToJoinUntilPaidAndBackKeyPopsThenFinishes() {
		MainActivity main = menu("Paidfan");
		ShadowSoundPool sounds = sounds();
		icon(main, "schedule").performClick();
		assertEquals(str(R.string.join_member_title) + "|" + str(R.string.join_member_message), lastAlert());
		// The join alert leaves the menu in place and plays no tour_opening sound; only OK moves
		// on, to the membership page.
		assertTrue(shown(main, R.id.main_content_area) instanceof MainFragment);
		assertFalse(sounds.wasResourcePlayed(R.raw.tour_opening));
		pressOk();
		assertTrue(shown(main, R.id.main_content_area) instanceof AccountMemberFragment);

		// Payment status 1 makes the user a paying one; the menu must pick this up after back,
		// which the wait on MATConfig.payUser checks before the icon is tapped again.
		StubServer.setPaymentStatus(MATConfig.USER_ID, 1);
		back(main);
		assertTrue(shown(main, R.id.main_content_area) instanceof MainFragment);
		waitFor(() -> MATConfig.payUser);
		idle();
		icon(main, "schedule").performClick();
		assertTrue(shown(main, R.id.main_content_area) instanceof ScheduleFragment);
		assertTrue(sounds.wasResourcePlayed(R.raw.tour_opening));
		assertTrue(sounds.wasResourcePlayed(R.raw.button_back_click));

		// Back from a feature pops to the menu without finishing; a second back on the menu
		// finishes the activity.
		back(main);
		assertTrue(shown(main, R.id.main_content_area) instanceof MainFragment);
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void iconsFollowTheListAndEdgeFromTheSettings() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		try {
			// " Blog " must come out as "blog": entries are trimmed and lower-cased before they
			// become icon tags. With only three icons every one goes to the left column.
			MainFragment.initMainFoundationIconList(new String[] {"news", " Blog ", "account"});
			MainFragment.receiveLunchMode(MainFragment.IconOrientation.LEFT_ICON_RIGHT_IMG);
			MainActivity main = menu("Leftfan");
			assertEquals(View.VISIBLE, main.findViewById(R.id.top_fragment_left_main_area).getVisibility());
			assertEquals(View.GONE, main.findViewById(R.id.top_fragment_bottom_main_area).getVisibility());
			assertEquals(Arrays.asList("news", "blog", "account"), tags(main, R.id.top_fragment_left_main_area_left));
			assertEquals(0, tags(main, R.id.top_fragment_left_main_area_right).size());

			// ten icons on the right edge: two columns, the outer one taking the odd positions
			MainFragment.initMainFoundationIconList(new String[] {"news", "schedule", "music", "mradio", "profile",
					"blog", "photobook", "mphoto", "cloudvideo", "account"});
			MainFragment.receiveLunchMode(MainFragment.IconOrientation.RIGHT_ICON_LEFT_IMG);
			// The new settings are checked on a fresh launch: the start activity finishes and the
			// MainActivity it launches is inspected.
			assertTrue(start().isFinishing());
			main = follow(MainActivity.class);
			assertEquals(View.VISIBLE, main.findViewById(R.id.top_fragment_right_main_area).getVisibility());
			// For instance, positions 1, 3, 5, 7, 9 (schedule, mradio, blog, mphoto, account) go
			// to the right column and 0, 2, 4, 6, 8 to the left.
			assertEquals(Arrays.asList("schedule", "mradio", "blog", "mphoto", "account"),
					tags(main, R.id.top_fragment_right_main_area_right));
			assertEquals(Arrays.asList("news", "music", "profile", "photobook", "cloudvideo"),
					tags(main, R.id.top_fragment_right_main_area_left));
		} finally {
			// The settings are static and outlive the test, so they are reset from the app
			// resources even when an assertion fails.
			MainFragment.initMainFoundationIconList(res.getStringArray(R.array.foundation_icon_list));
			MainFragment.receiveLunchMode(MainFragment.IconOrientation.valueOf(res.getString(R.string.icon_orientation)));
		}
	}
}
