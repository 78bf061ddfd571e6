/*
 * Checks the account top screen against values set on the stub server before the screen opens:
 * description, counts, level, score bars, the graph toggle, the pager and the premium page, plus
 * the alert and tip shown only on the first visit. The second case covers the account screen with
 * the member screen stacked over it and then left, checking that the trash then deletes the photo
 * the pager shows.
 */
package jp.valnovel.android.hsb.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.valnovel.android.ia.R;
import stubserver.AccountEndpoints;

public class AccountTopTest extends AccountTestBase {

	@Test
	public void accountTopShowsTheUserAndItsScores() {
		main = register("Topfan");
		// register comes first so the account exists, and the icon is tapped only after these
		// edits, so the first answer already carries them.
		synchronized (server.state()) {
			account().like_total = 1234;
			account().shake_total = 56;
			account().description = "hello";
		}
		tapAccountIcon();

		assertEquals("hello", text(R.id.account_top_description_text_view));
		assertEquals("56", text(R.id.account_top_shake_count_text_view));
		// like 1234 reaches 4 steps, shake 56 two: Level 6, bars score_0, 4, 2, 0, 0.
		assertEquals("Level 6", text(R.id.level_tv));
		int[] bars = { R.id.member_bar, R.id.like_bar, R.id.shake_bar, R.id.talk_bar, R.id.share_bar };
		int[] scores = { R.drawable.score_0, R.drawable.score_4, R.drawable.score_2, R.drawable.score_0, R.drawable.score_0 };
		// Each bar is compared by the drawable resource it was created from, in the order member,
		// like, shake, talk, share.
		for (int i = 0; i < 5; i++) {
			assertEquals(scores[i], shadowOf(((ImageView) view(bars[i])).getDrawable()).getCreatedFromResId());
		}
		// The polygon and the bar graph swap visibility, and each tap undoes the other.
		tap(R.id.polygon);
		assertEquals(View.VISIBLE, view(R.id.bar_graph_layout).getVisibility());
		assertEquals(View.GONE, view(R.id.polygon).getVisibility());
		tap(R.id.bar_graph_layout);
		assertEquals(View.GONE, view(R.id.bar_graph_layout).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.polygon).getVisibility());

		// No photos yet: the pager holds the upload slot only.
		assertEquals(1, ((ViewPager) view(R.id.account_pager)).getAdapter().getCount());
		// The premium page is loaded from the stub server's own base address.
		assertEquals(server.state().url + "files/premium.html",
				shadowOf((WebView) view(R.id.account_top_webview)).getLastLoadedUrl());

		// The first visit's alert about keeping the transfer id comes with a tip, which the close
		// icon hides.
		assertEquals(str(R.string.account_keep_transferid_msg), dialogText());
		assertEquals(View.VISIBLE, view(R.id.account_save_tip_layout).getVisibility());
		tap(R.id.account_close_icon);
		assertEquals(View.GONE, view(R.id.account_save_tip_layout).getVisibility());

		// A second visit shows neither the alert nor the tip.
		main.back();
		// Reset clears the recorded alerts, so null below means this visit opened none.
		ShadowAlertDialog.reset();
		tapAccountIcon();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		assertNotEquals(View.VISIBLE, view(R.id.account_save_tip_layout).getVisibility());
	}

	@Test
	public void afterTheMemberScreenTheTrashDeletesThePhotoShown() {
		main = register("Backfan");
		synchronized (server.state()) {
			// Two photos make three pages with the upload slot.
			for (String id : new String[] { "71", "72" }) {
				AccountEndpoints.Photo p = new AccountEndpoints.Photo();
				p.photo_id = id;
				p.photo_url = "files/photos/" + id + ".jpg";
				account().photos.add(p);
			}
		}
		tapAccountIcon();
		// right_arrow moves the pager off its first page before the member screen covers the
		// account screen.
		tap(R.id.right_arrow);
		tap(R.id.account_top_memeber_button);
		main.back();
		waitFor(() -> view(R.id.account_pager) != null && ((ViewPager) view(R.id.account_pager)).getAdapter().getCount() == 3);
		// The pager's current index is used as an index into the server's photo list, whose order
		// the pages follow.
		String shown = account().photos.get(((ViewPager) view(R.id.account_pager)).getCurrentItem()).photo_id;
		tap(R.id.account_trash);
		waitFor(() -> account().photos.size() == 1);
		// The photo left must be the other one, so the trash acted on the page shown after the
		// return.
		assertNotEquals(shown, account().photos.get(0).photo_id);
	}
}
