/*
 * Drives the map and schedule screens: the friends map with markers and lines drawn over time, the
 * spots map with category icons, the detail screens they open, the schedule list with adding and
 * sharing, and the ticket seller lists. Small helpers reach into the screens: googleMap takes the
 * map from the activity's map fragment, marker and titles read its markers, current names the
 * fragment in the main content area, and history reads what the stub server recorded for the user.
 * The tests wait on marker and line counts so that a mode's answer is drawn before they switch or
 * click.
 */
package jp.valnovel.android.hsb.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.valnovel.android.hsb.AppTest;
import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.activity.MainActivity;
import jp.valnovel.android.hsb.activity.map.FriendsDetailsActivity;
import jp.valnovel.android.hsb.activity.map.MMapActivity;
import jp.valnovel.android.hsb.activity.map.ScheduleDetailActivity;
import jp.valnovel.android.hsb.activity.map.SpotDetailsActivity;
import jp.valnovel.android.hsb.activity.map.TicketActivity;
import jp.valnovel.android.hsb.fragment.MainFragment;
import jp.valnovel.android.hsb.fragment.ScheduleDetailFragment;
import jp.valnovel.android.hsb.fragment.TicketFragment;
import jp.valnovel.android.hsb.util.DataStoreUtil;
import jp.valnovel.android.hsb.util.MyTwitter;
import jp.valnovel.android.hsb.view.MyRemoteImageView;
import jp.valnovel.android.ia.R;
import stubserver.MapScheduleEndpoints;
import stubserver.State;
import stubserver.StubServer;

public class MapScheduleTest extends AppTest {

	/** The map screen opened from the menu icon of a newly registered user. */
	private static MMapActivity openMap(String name) {
		// The menu's map icon starts MMapActivity, and follow returns that started activity.
		MainActivity main = register(name);
		main.getWindow().getDecorView().findViewWithTag("mmap").performClick();
		return follow(MMapActivity.class);
	}

	/** The schedule detail opened from the schedule list row at position. */
	private static ScheduleDetailFragment openSchedule(MainActivity main, int position) {
		// Two rows in the adapter show the list's answer has arrived before a row is tapped.
		tap(main, "schedule");
		waitFor(() -> main.findViewById(R.id.item_list) != null
				&& ((ListView) main.findViewById(R.id.item_list)).getAdapter().getCount() == 2);
		ListView list = main.findViewById(R.id.item_list);
		list.performItemClick(null, position, position);
		waitFor(() -> current(main) instanceof ScheduleDetailFragment
				&& !text(current(main).getView(), R.id.tv_title).isEmpty());
		// The cast holds because the wait above returns only once the current fragment is a
		// ScheduleDetailFragment with a title.
		return (ScheduleDetailFragment) current(main);
	}

	private static void backToMenu(MainActivity main) {
		// One back per screen on the stack, so it reaches the menu from any depth.
		while (!(current(main) instanceof MainFragment)) {
			main.back();
		}
	}

	private static Fragment current(MainActivity main) {
		// The fragment in the main content area is the screen in front.
		return main.getSupportFragmentManager().findFragmentById(R.id.main_content_area);
	}

	/** What the server recorded for the current user under kind. */
	private List<String> history(String kind) {
		synchronized (server.state()) {
			// Looked up by the id and token the app holds; the copy can be polled outside the
			// lock, and a kind with nothing recorded gives an empty list.
			State.User u = server.state().user(Map.of("user_id", MATConfig.USER_ID, "user_token", MATConfig.USER_TOKEN));
			return new ArrayList<String>(u.history.getOrDefault(kind, List.of()));
		}
	}

	/** Taps the Facebook choice of the share popup that the tap on share opened. */
	private static void shareToFacebook(View share) {
		// The share tap opens a popup window, and its Facebook choice is found through the
		// application's latest popup.
		share.performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.share_facebook).performClick();
	}

	/** The URL a cover was given to load; MyRemoteImageView keeps it to itself. */
	private static String imageUrl(View cover) throws ReflectiveOperationException {
		// Read by reflection because the view offers no getter for the address it was given.
		Field url = MyRemoteImageView.class.getDeclaredField("url");
		url.setAccessible(true);
		return (String) url.get(cover);
	}

	private static GoogleMap googleMap(Activity a) {
		// The map comes from the fragment with id map, so the activity must be an MMapActivity.
		return ((SupportMapFragment) ((MMapActivity) a).getSupportFragmentManager().findFragmentById(R.id.map))
				.getMap();
	}

	private static Marker marker(GoogleMap map, String title) {
		for (Marker m : map.getMarkers()) {
			if (m.getTitle().equals(title)) {
				return m;
			}
		}
		// A missing title fails with the name that was sought.
		throw new AssertionError("no marker " + title);
	}

	private static List<String> titles(GoogleMap map) {
		List<String> titles = new ArrayList<String>();
		for (Marker m : map.getMarkers()) {
			titles.add(m.getTitle());
		}
		return titles;
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * A view without id makes this throw, so a missing view fails instead of reading as empty.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static Intent nextStarted() {
		// getNextStartedActivity removes the intent it returns, so each call sees the next start,
		// and null means nothing was started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void friendsMapLinksTheArtistToEachFriendAndOpensOne() {
		MMapActivity map = openMap("mapfan");
		GoogleMap g = googleMap(map);
		// 16 line steps to each of the two friends, drawn by the timer.
		waitFor(() -> g.getPolylines().size() == 32);
		// Markers come in order: the artist's own id, then friends 2 and 3.
		assertEquals(List.of(String.valueOf(MATConfig.ARTIST_ID), "2", "3"), titles(g));
		// The first step starts at the artist's latitude; steps alternate between the two friends,
		// so 30 and 31, the last two of 32, each end at one friend.
		assertEquals(35.6812, g.getPolylines().get(0).getPoints().get(0).latitude, 1e-9);
		assertEquals(34.6937, g.getPolylines().get(30).getPoints().get(1).latitude, 1e-9);
		assertEquals(43.0618, g.getPolylines().get(31).getPoints().get(1).latitude, 1e-9);

		// The artist's own marker opens nothing, so no activity is started.
		g.clickMarker(marker(g, String.valueOf(MATConfig.ARTIST_ID)));
		assertNull(nextStarted());

		g.clickMarker(marker(g, "2"));
		FriendsDetailsActivity friend = follow(FriendsDetailsActivity.class);
		// Waiting on the name shows the friend's profile answer has arrived.
		waitFor(() -> text(friend, R.id.profile_top_artistname).equals("Moon Lanterns"));
		assertEquals("1520", text(friend, R.id.profile_top_day));
		assertEquals("304", text(friend, R.id.profile_top_fans));
		assertEquals("77", text(friend, R.id.profile_top_shake));
		assertTrue(text(friend, R.id.profile_top_detail).contains("toured with us"));
		// The sound_cloud button is hidden for this friend.
		assertEquals(View.GONE, friend.findViewById(R.id.account_top_sound_cloud).getVisibility());
		click(friend, R.id.account_top_official_website);
		// The website button opens the friend's address in a browser as a VIEW intent.
		Intent web = nextStarted();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://lanterns.example.com/", web.getDataString());
	}

	@Test
	public void withoutUpToDatePlayServicesTheMapShowsTheirDialog() {
		MainActivity main = register("oldfan");
		// available is a static field, so the finally restores SUCCESS for later tests even if an
		// assertion fails.
		GooglePlayServicesUtil.available = ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
		try {
			// Reset so the dialog checked is one opened by the map.
			ShadowDialog.reset();
			main.getWindow().getDecorView().findViewWithTag("mmap").performClick();
			follow(MMapActivity.class);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			GooglePlayServicesUtil.available = ConnectionResult.SUCCESS;
		}
	}

	@Test
	public void spotsMapShowsCategoryIconsAndOpensSpotsAndLives() throws Exception {
		MMapActivity map = openMap("spotfan");
		GoogleMap g = googleMap(map);
		waitFor(() -> g.getPolylines().size() == 32);
		// right_iv switches from friends to spots, and is tapped only after the friends lines are
		// complete.
		click(map, R.id.right_iv);
		waitFor(() -> g.getMarkers().size() == 3);
		assertEquals(List.of("11", "12", "21"), titles(g));
		// Each spot's icon resource follows its category: shop, restaurant, live.
		assertEquals(R.drawable.map_shop, marker(g, "11").getIcon().resourceId);
		assertEquals(R.drawable.map_restarant, marker(g, "12").getIcon().resourceId);
		assertEquals(R.drawable.map_live, marker(g, "21").getIcon().resourceId);
		// Switching to spots clears the friends' lines.
		assertTrue(g.getPolylines().isEmpty());

		g.clickMarker(marker(g, "11"));
		SpotDetailsActivity spot = follow(SpotDetailsActivity.class);
		waitFor(() -> text(spot, R.id.tv_title).equals("Record Shop Hachi"));
		assertEquals("Signed records by the door.", text(spot, R.id.tv_content));
		// The cover address is the server's base url joined to the spot picture path.
		assertEquals(server.state().url + "files/spot11.png", imageUrl(spot.findViewById(R.id.iv_place_cover)));
		click(spot, R.id.right_iv);
		// The right button opens a web search for the spot name, with spaces percent-encoded as
		// %20.
		assertEquals("https://www.google.co.jp/#q=Record%20Shop%20Hachi", nextStarted().getDataString());

		// A live marker opens the schedule detail rather than a spot detail.
		g.clickMarker(marker(g, "21"));
		ScheduleDetailActivity live = follow(ScheduleDetailActivity.class);
		waitFor(() -> text(live, R.id.tv_title).equals("Spring Tour Tokyo"));
		assertEquals("@Zepp Haneda", text(live, R.id.tv_place));
	}

	@Test
	public void scheduleDetailAddsToMyScheduleAndRecordsTheShare() {
		MainActivity main = member("tourfan");
		// Row 1 is the schedule with cover, share and tickets; row 0, used in a later case, has
		// none of them.
		ScheduleDetailFragment detail = openSchedule(main, 1);
		View v = detail.getView();
		assertEquals("Spring Tour Tokyo", text(v, R.id.tv_title));
		assertEquals("2030/04/12 18:30", text(v, R.id.tv_date));
		assertEquals("@Zepp Haneda", text(v, R.id.tv_place));
		assertEquals("Doors open at 17:30.", text(v, R.id.tv_content));
		View add = v.findViewById(R.id.iv_schedule_add_favorite);
		assertTrue(add.isEnabled());
		add.performClick();
		// The add button is disabled once the add has succeeded.
		waitFor(() -> !add.isEnabled());

		shareToFacebook(v.findViewById(R.id.iv_schedule_share));
		// A single entry shows the share was recorded once.
		waitFor(() -> history("share").equals(List.of("2:21")));
	}

	@Test
	public void ticketSellersOpenInTheBrowserFromTheScheduleAndTheMap() {
		MainActivity main = member("ticketfan");
		View detail = openSchedule(main, 1).getView();
		// The first seller button opens a TicketFragment whose list holds two sellers.
		detail.findViewById(R.id.iv_schedule_ticket_peatix).performClick();
		waitFor(() -> current(main) instanceof TicketFragment
				&& ((ListView) main.findViewById(R.id.ticket_lsitview)).getAdapter().getCount() == 2);
		ListView sellers = main.findViewById(R.id.ticket_lsitview);
		assertEquals("Peatix", text(sellers.getAdapter().getView(0, null, sellers), R.id.ticket_item_name));
		sellers.performItemClick(null, 1, 1);
		// The second seller opens in the browser at its own address.
		assertEquals("https://tickets.example.com/21", nextStarted().getDataString());
		// The server logs exactly one visit for this user.
		waitFor(() -> MapScheduleEndpoints.ticketVisits(MATConfig.USER_ID).equals(List.of(302)));

		// Back at the menu, the same sellers are then reached through the map's live marker.
		backToMenu(main);
		waitFor(() -> main.getWindow().getDecorView().findViewWithTag("mmap") != null);
		main.getWindow().getDecorView().findViewWithTag("mmap").performClick();
		MMapActivity map = follow(MMapActivity.class);
		GoogleMap g = googleMap(map);
		// the friends page is drawn (its answer has come) before the switch to spots
		waitFor(() -> g.getMarkers().size() == 3);
		click(map, R.id.right_iv);
		waitFor(() -> g.getMarkers().size() == 3);
		g.clickMarker(marker(g, "21"));
		ScheduleDetailActivity live = follow(ScheduleDetailActivity.class);
		// The ticket button is visible only once the detail's answer has come.
		waitFor(() -> live.findViewById(R.id.iv_schedule_ticket_peatix).getVisibility() == View.VISIBLE
				&& !text(live, R.id.tv_title).isEmpty());
		click(live, R.id.iv_schedule_ticket_peatix);
		TicketActivity tickets = follow(TicketActivity.class);
		ListView list = tickets.findViewById(R.id.ticket_lsitview);
		waitFor(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(null, 0, 0);
		// From the map, the sellers list is the same and its first row opens that seller's
		// address.
		assertEquals("https://peatix.example.com/event/21", nextStarted().getDataString());
	}

	@Test
	public void scheduleDetailHidesWhatTheScheduleLacksAndAddsOncePerUser() {
		MainActivity main = member("radiofan");
		View v = openSchedule(main, 0).getView();
		assertEquals("Radio Guest", text(v, R.id.tv_title));
		// Row 0 has no cover, share or tickets, so all three are hidden.
		assertEquals(View.GONE, v.findViewById(R.id.iv_schedule_cover).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.iv_schedule_share).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.iv_schedule_ticket_peatix).getVisibility());

		// A failed add shows the error and leaves the button for another try.
		View add = v.findViewById(R.id.iv_schedule_add_favorite);
		// answerNext changes only the next add request, so the second tap below succeeds.
		StubServer.answerNext("schedule/add_to_my_schedule", "0007");
		add.performClick();
		String fail = main.getString(R.string.fail);
		// until it comes, the latest alert is the free user's expiry notice from member(), which has no tv_alert_msg
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_alert_msg) != null
				&& fail.equals(text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.tv_alert_msg)));
		// The failed add leaves the button enabled.
		assertTrue(add.isEnabled());
		add.performClick();
		waitFor(() -> !add.isEnabled());

		backToMenu(main);
		View again = openSchedule(main, 0).getView();
		// Reopened, the schedule already added shows its add button disabled, so the add is kept
		// per user.
		assertFalse(again.findViewById(R.id.iv_schedule_add_favorite).isEnabled());
	}

	@Test
	public void spotsRedrawCleanlyAndASpotSharesItsOwnIdNameAndPicture() {
		MMapActivity map = openMap("sharefan");
		GoogleMap g = googleMap(map);
		waitFor(() -> g.getPolylines().size() == 32);
		// two quick toggles: two answers are drawn in friends mode, the friends are drawn once
		click(map, R.id.right_iv);
		click(map, R.id.right_iv);
		settle();
		// After two toggles the map is back in friends mode; exactly 32 lines and three markers
		// mean the friends were not drawn twice.
		waitFor(() -> g.getPolylines().size() == 32);
		assertEquals(List.of(String.valueOf(MATConfig.ARTIST_ID), "2", "3"), titles(g));
		click(map, R.id.right_iv);
		waitFor(() -> g.getMarkers().size() == 3);
		click(map, R.id.right_iv);
		waitFor(() -> g.getPolylines().size() == 32);
		assertEquals(List.of(String.valueOf(MATConfig.ARTIST_ID), "2", "3"), titles(g));
		// the last step of each line reaches its friend: no line is left over from the first drawing
		assertEquals(34.6937, g.getPolylines().get(30).getPoints().get(1).latitude, 1e-9);
		assertEquals(43.0618, g.getPolylines().get(31).getPoints().get(1).latitude, 1e-9);
		click(map, R.id.right_iv);
		waitFor(() -> g.getMarkers().size() == 3);

		g.clickMarker(marker(g, "12"));
		SpotDetailsActivity cafe = follow(SpotDetailsActivity.class);
		waitFor(() -> text(cafe, R.id.tv_title).equals("Cafe Tempo"));
		// Spot 12 hides its share button.
		assertEquals(View.GONE, cafe.findViewById(R.id.iv_place_share).getVisibility());

		// A user who signed in to Twitter before goes straight to the tweet page.
		DataStoreUtil.getInstance(map).writeDataToDb("access_key", "key");
		DataStoreUtil.getInstance(map).writeDataToDb("access_secret", "secret");
		g.clickMarker(marker(g, "11"));
		SpotDetailsActivity shop = follow(SpotDetailsActivity.class);
		waitFor(() -> text(shop, R.id.tv_title).equals("Record Shop Hachi"));
		shop.findViewById(R.id.iv_place_share).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.share_twitter).performClick();
		// The tweet page address travels as the started intent's url extra.
		String tweet = nextStarted().getStringExtra("url");
		// The spot name appears form-encoded, with spaces as +.
		assertTrue(tweet, tweet.contains("Record+Shop+Hachi"));
		// The shared link at the end is the spot picture's full address, encoded.
		assertTrue(tweet, tweet.endsWith("&url=" + URLEncoder.encode(server.state().url + "files/spot11.png", UTF_8)));
		// One share entry is recorded on the server.
		waitFor(() -> history("share").equals(List.of("2:11")));
		// The Twitter sign-in lives in a process-wide singleton: leave it signed out for other tests.
		MyTwitter.getInstance().logout(shop);
	}
}
