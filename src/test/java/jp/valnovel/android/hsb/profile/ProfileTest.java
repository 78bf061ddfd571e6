/*
 * Robolectric tests of the artist profile screen opened from the main menu: its counts and text,
 * the YouTube and SoundCloud web views, the four link buttons, sharing to Facebook and Twitter,
 * the discography list, and when the profile is fetched again. Expected values come from
 * ProfileVideoEndpoints.data().artist and server.state(), which all tests share, so every change
 * to them is made inside synchronized (server.state()) and undone in a finally block. The
 * package-visible static helpers are also used by other tests in this package.
 */
package jp.valnovel.android.hsb.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.widget.WebDialog;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import jp.valnovel.android.hsb.AppTest;
import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.Valnovel_Test_P2;
import jp.valnovel.android.hsb.activity.MainActivity;
import jp.valnovel.android.hsb.activity.TWLoginActivity;
import jp.valnovel.android.hsb.activity.VideoViewActivity;
import jp.valnovel.android.hsb.api.PlayAlbum;
import jp.valnovel.android.hsb.api.PlayTrack;
import jp.valnovel.android.hsb.api.Playlist;
import jp.valnovel.android.hsb.fragment.profile.ProfileDiscoFragment;
import jp.valnovel.android.hsb.fragment.profile.ProfileTopFragment;
import jp.valnovel.android.hsb.media.PlayerEngine;
import jp.valnovel.android.hsb.service.PlayerService;
import jp.valnovel.android.ia.R;
import stubserver.ProfileVideoEndpoints;
import stubserver.State;

public class ProfileTest extends AppTest {

	/** Registers a user and taps the menu icon of feature tag. */
	static MainActivity openFromMenu(String tag) {
		MainActivity main = register("w7fan");
		tap(main, tag);
		return main;
	}

	static Fragment shown(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_content_area);
	}

	static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * Reads textId from a freshly inflated view for every adapter item (convertView is null), so
	 * rows scrolled off screen are included too.
	 */
	static List<String> rows(ListView list, int textId) {
		ListAdapter a = list.getAdapter();
		// ListView wraps its adapter when it has headers or footers, and the wrapper's count
		// includes them; unwrapping keeps a pull-to-refresh header from showing up as a row.
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			r.add(((TextView) a.getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return r;
	}

	/**
	 * Consumes one entry from the started-activity queue, so each link click must be matched by
	 * exactly one call, in click order.
	 */
	private String browsed() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		return i.getDataString();
	}

	/**
	 * Down time and event time are both the current uptime and the point is (1, 1); the event goes
	 * straight to the view, so its touch listener runs without a real gesture.
	 */
	private static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
	}

	private MainActivity openProfile() {
		MainActivity main = openFromMenu("profile");
		// The fragment is shown before the profile reply arrives, so the artist name is also
		// required; checking the counts earlier would read empty text.
		waitFor(() -> shown(main) instanceof ProfileTopFragment && "Test Artist".equals(text(main, R.id.profile_top_artistname)));
		return main;
	}

	@Test
	public void profileShowsTheArtistItsLinksAndVideo() {
		MainActivity main = openProfile();
		ProfileVideoEndpoints.Artist a = ProfileVideoEndpoints.data().artist;
		assertEquals("120", text(main, R.id.profile_top_likes));
		assertEquals(String.valueOf(server.state().users.size()), text(main, R.id.profile_top_fans));
		assertEquals("3456", text(main, R.id.profile_top_shake));
		assertEquals("Test Artist sings since 2013.", text(main, R.id.profile_top_detail));
		WebView youtube = (WebView) main.findViewById(R.id.profile_top_webview);
		assertEquals(a.youtube_url, shadowOf(youtube).getLastLoadedUrl());
		assertEquals(a.sound_cloud_url, shadowOf((WebView) main.findViewById(R.id.profile_top_audio_webview)).getLastLoadedUrl());

		click(main, R.id.account_top_youtube);
		assertEquals(a.youtube_url, browsed());
		click(main, R.id.account_top_sound_cloud);
		assertEquals(a.sound_cloud_url, browsed());
		click(main, R.id.account_top_official_website);
		assertEquals(a.website_url, browsed());
		click(main, R.id.account_top_wikipedia);
		assertEquals(a.wikipedia_url, browsed());

		// Music plays; once the YouTube page has loaded, a touch pauses it and opens the video.
		PlayerEngine engine = Valnovel_Test_P2.getInstance().getPlayerEngineInterface();
		playSomething(engine);
		// Robolectric web views load nothing, so the page-finished callback is invoked by hand
		// with the artist's URL.
		shadowOf(youtube).getWebViewClient().onPageFinished(youtube, a.youtube_url);
		// ACTION_DOWN alone must leave playback running; only the following ACTION_UP pauses it
		// and starts the video activity with the URL in its "url" extra.
		touch(youtube, MotionEvent.ACTION_DOWN);
		assertTrue(engine.isPlaying());
		touch(youtube, MotionEvent.ACTION_UP);
		assertTrue(engine.isPause());
		assertEquals(a.youtube_url, follow(VideoViewActivity.class).getIntent().getStringExtra("url"));

		// Sharing to Facebook posts through the feed dialog, to Twitter opens the tweet page after
		// sign-in; each share is recorded for the artist (type 5).
		share(main, R.id.share_facebook);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof WebDialog);
		share(main, R.id.share_twitter);
		Intent tweet = signedInTweetPage();
		// The tweet URL must start with the artist name as form-encoded text (space as +) and end
		// with the URL-encoded YouTube link as its url parameter.
		assertTrue(tweet.getStringExtra("url").startsWith("https://twitter.com/intent/tweet?text=Test+Artist"));
		assertTrue(tweet.getStringExtra("url").endsWith("&url=" + URLEncoder.encode(a.youtube_url, StandardCharsets.UTF_8)));
		// Exactly two history entries are expected, one per share; a wait is needed because
		// shares() returns null until the first one is stored.
		waitFor(() -> List.of("5:1", "5:1").equals(shares()));
	}

	private List<String> shares() {
		synchronized (server.state()) {
			State.User me = server.state().user(Map.of("user_id", MATConfig.USER_ID, "user_token", MATConfig.USER_TOKEN));
			// The history is copied while the lock is held, so the caller compares a snapshot
			// without racing server writes.
			return me.history.get("share") == null ? null : List.copyOf(me.history.get("share"));
		}
	}

	/**
	 * The share button opens a popup window first; the target button is then looked up in the
	 * latest popup's content, so the two steps must run in this order.
	 */
	private static void share(MainActivity main, int button) {
		click(main, R.id.profile_top_share);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	private static Intent started(Class<?> type) {
		// A one-slot array carries the match out of the lambda, which can only capture effectively
		// final locals. Intents for other activities are taken off the queue and dropped.
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i != null && type.getName().equals(i.getComponent().getClassName())) {
				found[0] = i;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The tweet page that MyTwitter opens, signing in first on the stub's sign-in page if asked. */
	static Intent signedInTweetPage() {
		Intent i = started(TWLoginActivity.class);
		// A type extra of 0 takes the sign-in branch; after the login activity finishes, the next
		// TWLoginActivity launch must carry type 1, as asserted below.
		if (i.getIntExtra("type", -1) == 0) {
			TWLoginActivity login = Robolectric.buildActivity(TWLoginActivity.class, i).setup().get();
			WebView page = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
			try {
				// The sign-in URL is requested directly with screen_name added and redirects
				// turned off, so the Location header of the reply can be read and handed to the
				// page's WebViewClient, which must claim it by returning true.
				HttpURLConnection c = (HttpURLConnection) new URL(i.getStringExtra("url") + "&screen_name=w7fan").openConnection();
				c.setInstanceFollowRedirects(false);
				assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, c.getHeaderField("Location")));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			waitFor(() -> login.isFinishing());
			i = started(TWLoginActivity.class);
		}
		assertEquals(1, i.getIntExtra("type", -1));
		return i;
	}

	private void playSomething(PlayerEngine engine) {
		String stream = server.state().url + "files/song.mp3";
		// Gives the shadow MediaPlayer media info for the stream URL: 60000 ms duration and no
		// preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(60000, 0));
		PlayTrack t = new PlayTrack();
		t.setStream(stream);
		PlayAlbum album = new PlayAlbum();
		album.setTracks(new PlayTrack[] { t });
		Playlist list = new Playlist();
		list.addTracks(album);
		engine.openPlaylist(list);
		Robolectric.buildService(PlayerService.class).create();
		engine.play(false);
	}

	@Test
	public void aProfileReplyWithoutALinkKeyDoesNotCrash() {
		ProfileVideoEndpoints.Artist a = ProfileVideoEndpoints.data().artist;
		String wikipedia = a.wikipedia_url;
		try {
			synchronized (server.state()) {
				a.wikipedia_url = null; // the key is left out, before "detail"
			}
			MainActivity main = openFromMenu("profile");
			waitFor(() -> shown(main) instanceof ProfileTopFragment);
			// The test has no assertion; it passes as long as opening the profile and running
			// pending work with settle() throws nothing.
			settle();
		} finally {
			synchronized (server.state()) {
				a.wikipedia_url = wikipedia;
			}
		}
	}

	@Test
	public void discographyRowOpensTheServersList() {
		MainActivity main = openProfile();
		click(main, R.id.profile_top_descography_area);
		// The condition also waits for two rows, so the assertion below does not read a list that
		// is still empty.
		waitFor(() -> shown(main) instanceof ProfileDiscoFragment
				&& rows((ListView) main.findViewById(R.id.item_list), R.id.list_item_title).size() == 2);
		assertEquals(List.of("First Single", "First Album"), rows((ListView) main.findViewById(R.id.item_list), R.id.list_item_title));
	}

	@Test
	public void theProfileIsCachedUntilLeftAndUnsetLinksAndShareAreHidden() {
		MainActivity main = openProfile();
		ProfileVideoEndpoints.Artist a = ProfileVideoEndpoints.data().artist;
		// A Gson round trip makes a deep copy, so the changes below do not reach saved and the
		// whole artist object can be put back in finally.
		ProfileVideoEndpoints.Artist saved = new Gson().fromJson(new Gson().toJson(a), ProfileVideoEndpoints.Artist.class);
		try {
			synchronized (server.state()) {
				a.like_total = 121;
				a.share = "0";
				a.youtube_url = a.sound_cloud_url = a.website_url = a.wikipedia_url = "";
			}
			// Visiting the discography and coming back must still show 120 likes and a visible
			// YouTube button: within one visit the profile is not fetched again.
			click(main, R.id.profile_top_descography_area);
			waitFor(() -> shown(main) instanceof ProfileDiscoFragment);
			main.back();
			waitFor(() -> shown(main) instanceof ProfileTopFragment && "120".equals(text(main, R.id.profile_top_likes)));
			assertEquals(View.VISIBLE, main.findViewById(R.id.account_top_youtube).getVisibility());

			// Backing out to the menu and opening profile again refetches it, so the new count 121
			// appears and the emptied links are hidden.
			main.back();
			waitFor(() -> main.getWindow().getDecorView().findViewWithTag("profile") != null);
			main.getWindow().getDecorView().findViewWithTag("profile").performClick();
			waitFor(() -> shown(main) instanceof ProfileTopFragment && "121".equals(text(main, R.id.profile_top_likes)));
			// With every link URL empty and share "0", the share button, both web view areas,
			// sound_bottom and all four link buttons must be GONE.
			for (int id : new int[] { R.id.profile_top_share, R.id.youtube_webview_area, R.id.account_top_youtube,
					R.id.sound_clound_webview_area, R.id.sound_bottom, R.id.account_top_sound_cloud,
					R.id.account_top_official_website, R.id.account_top_wikipedia }) {
				assertEquals(View.GONE, main.findViewById(id).getVisibility());
			}
		} finally {
			synchronized (server.state()) {
				ProfileVideoEndpoints.data().artist = saved;
			}
		}
	}
}
