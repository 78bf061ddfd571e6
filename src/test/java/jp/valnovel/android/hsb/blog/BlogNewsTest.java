/*
 * Checks the blog and news lists and details, coin-paid blog likes, and sharing a blog post to
 * Facebook and Twitter, reusing PhotoBookTest's static helpers for adapters, icons, popups and
 * coins. openRow taps a menu icon by tag and picks a row once the list holds its three items, and
 * openPost does this for a new member's blog and waits until the detail shows a title. The Twitter
 * share is followed through its sign-in page, answered by fetching it from the stub server, to the
 * tweet page opened afterwards.
 */
package jp.valnovel.android.hsb.blog;

import static jp.valnovel.android.hsb.photobook.PhotoBookTest.adapter;
import static jp.valnovel.android.hsb.photobook.PhotoBookTest.icon;
import static jp.valnovel.android.hsb.photobook.PhotoBookTest.myLikes;
import static jp.valnovel.android.hsb.photobook.PhotoBookTest.popup;
import static jp.valnovel.android.hsb.photobook.PhotoBookTest.sendCount;
import static jp.valnovel.android.hsb.photobook.PhotoBookTest.setCoins;
import static jp.valnovel.android.hsb.photobook.PhotoBookTest.shown;
import static jp.valnovel.android.hsb.photobook.PhotoBookTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.facebook.widget.WebDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.valnovel.android.hsb.AppTest;
import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.activity.MainActivity;
import jp.valnovel.android.hsb.activity.TWLoginActivity;
import jp.valnovel.android.hsb.fragment.NewsDetailFragment;
import jp.valnovel.android.hsb.fragment.blog.BlogDetailFragment;
import jp.valnovel.android.hsb.skinfactory.PlayerSkinFactory;
import jp.valnovel.android.hsb.util.DataStoreUtil;
import jp.valnovel.android.hsb.util.MyTwitter;
import jp.valnovel.android.ia.R;
import stubserver.PhotoBookEndpoints;

public class BlogNewsTest extends AppTest {

	/** Taps the menu icon tag, then row of the list it opens. */
	private static void openRow(MainActivity main, String tag, int row) {
		// The row is tapped only after the adapter holds three items, so the chosen position
		// exists.
		tap(main, tag);
		waitFor(() -> main.findViewById(R.id.item_list) != null
				&& adapter((ListView) main.findViewById(R.id.item_list)).getCount() == 3);
		((ListView) main.findViewById(R.id.item_list)).performItemClick(null, row, row);
	}

	/** The blog post of row from the menu of a new member. */
	private static MainActivity openPost(String name, int row) {
		MainActivity main = member(name);
		openRow(main, "blog", row);
		// A non-empty title shows the post's answer has been drawn, not just that the fragment is
		// on screen.
		waitFor(() -> shown(main) instanceof BlogDetailFragment && !text(root(main), R.id.blog_detail_title).isEmpty());
		return main;
	}

	private static View root(MainActivity main) {
		return main.getWindow().getDecorView();
	}

	private static WebView web(TWLoginActivity a) {
		// The login activity's WebView is the first child of its content view.
		return (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void blogListOpensAPostWithTitleDateBodyAndLikes() {
		MainActivity main = openPost("w6blog", 0);
		assertEquals("Recording day", text(root(main), R.id.blog_detail_title));
		assertEquals("Posted :2014/05/20", text(root(main), R.id.blog_detail_date));
		assertEquals("7", text(root(main), R.id.blog_detail_praise_number));
		WebView body = main.findViewById(R.id.blog_detail_description);
		// The body is given to the WebView as HTML data, so the markup is checked exactly as sent.
		assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("We finished the <b>new album</b> today."));
	}

	@Test
	public void newsListOpensAnItemWithTitleDateAndBody() {
		MainActivity main = register("w6news");
		openRow(main, "news", 1);
		waitFor(() -> shown(main) instanceof NewsDetailFragment && !text(root(main), R.id.news_detail_title).isEmpty());
		assertEquals("Tour dates announced", text(root(main), R.id.news_detail_title));
		assertEquals("2014/05/02", text(root(main), R.id.news_detail_date));
		assertEquals("Eight cities from July to September.", text(root(main), R.id.news_detail_body));
	}

	@Test
	public void blogLikesSendOneFirstThenACountUntilTheCoinsRunOut() {
		MainActivity main = member("w6bloglike");
		// Three coins: a single like and then a count of two add up to three, after which a tap
		// finds no coins.
		setCoins(server, 3);
		openRow(main, "blog", 1);
		waitFor(() -> shown(main) instanceof BlogDetailFragment && !text(root(main), R.id.blog_detail_title).isEmpty());
		View like = main.findViewById(R.id.blog_detail_praise_icon);
		// The icon changes from the skin's before image to its already image once the first like
		// is sent.
		assertEquals(PlayerSkinFactory.getSkin().getBlogPraiseBefore(), icon(like));

		like.performClick();
		waitFor(() -> "1".equals(text(root(main), R.id.blog_detail_praise_number)));
		assertEquals(PlayerSkinFactory.getSkin().getBlogPraiseAlready(), icon(like));
		like.performClick();
		// sendCount sets how many likes the second tap sends.
		sendCount(2);
		waitFor(() -> "3".equals(text(root(main), R.id.blog_detail_praise_number)));
		// The server's count of this user's blog likes agrees with the screen's 3.
		assertEquals(3, myLikes(server, PhotoBookEndpoints.LIKE_BLOG, 21));

		like.performClick();
		assertEquals(main.getString(R.string.purchase_no_coins_title), text(popup(), R.id.purchase_tip_title));
	}

	@Test
	public void blogPostIsSharedToFacebookAndTwitter() throws Exception {
		MainActivity main = openPost("w6share", 0);
		// Signed out so the Twitter share has to go through sign-in.
		MyTwitter.getInstance().logout(main);

		main.findViewById(R.id.blog_detail_share).performClick();
		popup().findViewById(R.id.share_facebook).performClick();
		// A Facebook WebDialog showing marks the Facebook share as started.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof WebDialog);

		main.findViewById(R.id.blog_detail_share).performClick();
		popup().findViewById(R.id.share_twitter).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		TWLoginActivity login = follow(TWLoginActivity.class);
		// The sign-in page, answered as its user would: it sends the page on with a verifier.
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web(login)).getLastLoadedUrl() + "&screen_name=w6tweets").openConnection();
		// Redirects are not followed so the Location header, the callback carrying the verifier,
		// can be passed to the WebView client.
		page.setInstanceFollowRedirects(false);
		String callback = page.getHeaderField("Location");
		assertTrue(shadowOf(web(login)).getWebViewClient().shouldOverrideUrlLoading(web(login), callback));
		// The login activity finishing after the callback means the sign-in is done.
		waitFor(() -> login.isFinishing());

		// Sign-in is followed by a second TWLoginActivity, which loads the tweet page.
		TWLoginActivity tweet = follow(TWLoginActivity.class);
		String enc = URLEncoder.encode(MATConfig.APP_URL, "utf-8");
		// The tweet text is title, artist and hashtag, each followed by a newline and URL-encoded
		// together; the app address goes last as the url parameter.
		assertTrue(shadowOf(web(tweet)).getLastLoadedUrl().startsWith("https://twitter.com/intent/tweet?text="
				+ URLEncoder.encode("Recording day\nTest Artist\n#ValnoVel\n", "utf-8")));
		assertTrue(shadowOf(web(tweet)).getLastLoadedUrl().endsWith("&url=" + enc));
		// The signed-in screen name ends up stored under TW_USER.
		waitFor(() -> "w6tweets".equals(DataStoreUtil.getInstance(main).getDataFromDb(MyTwitter.TW_USER, null)));
	}
}
