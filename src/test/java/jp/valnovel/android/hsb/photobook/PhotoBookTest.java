/*
 * Tests the photo book: the paged list laid out in rows of several templates, the detail screen
 * with swipes and fitted images, likes paid in coins with a per-user cap, and comments. The public
 * static helpers open screens, read views and adapters, and read or change the server's state for
 * the signed-in user under its lock. pull, swipe and touch drive the UI with synthetic
 * MotionEvents. Several tests hold the server lock to delay answers until the UI actions are done.
 */
package jp.valnovel.android.hsb.photobook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.valnovel.android.hsb.AppTest;
import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.activity.MainActivity;
import jp.valnovel.android.hsb.fragment.account.AccountPurchaseFragment;
import jp.valnovel.android.hsb.fragment.photobook.FriendAccountFragment;
import jp.valnovel.android.hsb.fragment.photobook.PhotoBookCommentFragment;
import jp.valnovel.android.hsb.fragment.photobook.PhotoBookDetailFragment;
import jp.valnovel.android.hsb.fragment.photobook.PhotoBookListFragment;
import jp.valnovel.android.hsb.fragment.photobook.PhotoBookListItemButton;
import jp.valnovel.android.hsb.skinfactory.PlayerSkinFactory;
import jp.valnovel.android.hsb.view.HSBImageSwitcher;
import jp.valnovel.android.ia.R;
import stubserver.AccountEndpoints;
import stubserver.PhotoBookEndpoints;
import stubserver.State;
import stubserver.StubServer;

public class PhotoBookTest extends AppTest {

	/** Registers a user and taps the menu icon of feature tag. */
	public static MainActivity openFromMenu(String name, String tag) {
		MainActivity main = register(name);
		tap(main, tag);
		return main;
	}

	public static Fragment shown(MainActivity main) {
		// The fragment that currently fills the main content area.
		return main.getSupportFragmentManager().findFragmentById(R.id.main_content_area);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static ListAdapter adapter(ListView list) {
		ListAdapter a = list.getAdapter();
		// Pull-to-refresh lists wrap their adapter with header views. Unwrapping gives positions
		// that count data rows only.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The signed-in user on the server; change it only while holding the state lock. */
	public static State.User me(StubServer server) {
		// The live User object is returned, not a copy. The lock is released on return, so callers
		// that change it must lock again.
		synchronized (server.state()) {
			for (State.User u : server.state().users) {
				if (u.user_id.equals(MATConfig.USER_ID)) {
					return u;
				}
			}
		}
		throw new AssertionError("no user " + MATConfig.USER_ID);
	}

	public static void setCoins(StubServer server, int coins) {
		synchronized (server.state()) {
			// me takes the same lock again, which Java's reentrant monitors allow.
			AccountEndpoints.account(me(server)).coin_total = coins;
		}
	}

	/** The likes the signed-in user gave one object, as the server keeps them. */
	public static int myLikes(StubServer server, int type, int id) {
		synchronized (server.state()) {
			// The likes map is keyed by user id. A user who never liked the object counts as 0.
			return PhotoBookEndpoints.likes(type, id).getOrDefault(MATConfig.USER_ID, 0);
		}
	}

	public static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	public static String alert() {
		return text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.tv_alert_msg);
	}

	public static int icon(View v) {
		// The drawable resource the icon was created from, used to tell like-button states apart.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/** Chooses count in the open PurchaseView and sends it. */
	public static void sendCount(int count) {
		((NumberPicker) popup().findViewById(R.id.purchase_view_count)).setValue(count);
		// popup() is read again, so the click goes to the popup that is current after the value is
		// set.
		popup().findViewById(R.id.purchase_view_ok).performClick();
	}

	/** A finger dragging the list to its end (up) or start (down), until a pull there starts a refresh. */
	public static void pull(PullToRefreshListView view, boolean up) {
		// Up to 10 drags, stopping once a refresh starts. Each drag steps y by 10 from 10 to h-10.
		// For example, with h=100: DOWN at 10, MOVE at 20 to 80, UP at 90. When up is true, y is
		// mirrored to h-y, so the finger moves upward.
		int h = view.getHeight();
		for (int n = 0; n < 10 && !view.isRefreshing(); n++) {
			long down = SystemClock.uptimeMillis();
			for (int y = 10; y <= h - 10; y += 10) {
				int action = y == 10 ? MotionEvent.ACTION_DOWN : y + 10 > h - 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
				MotionEvent e = MotionEvent.obtain(down, down + y, action, 100, up ? h - y : y, 0);
				view.dispatchTouchEvent(e);
				e.recycle();
			}
			// Half a second on the main looper after each drag lets a refresh begin before
			// isRefreshing is checked again.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
	}

	/** The photo slots of each row of the photo book list, as the rows show them. */
	static List<List<PhotoBookListItemButton>> slots(MainActivity main) {
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.photobook_list)).getRefreshableView();
		List<List<PhotoBookListItemButton>> rows = new ArrayList<List<PhotoBookListItemButton>>();
		for (int i = 0; i < adapter(list).getCount(); i++) {
			ViewGroup row = (ViewGroup) adapter(list).getView(i, null, list).findViewById(R.id.photo_item_view);
			List<PhotoBookListItemButton> shownSlots = new ArrayList<PhotoBookListItemButton>();
			for (int j = 0; j < row.getChildCount(); j++) {
				// Only visible children count, so a row lists just the photos it actually shows.
				if (row.getChildAt(j).getVisibility() == View.VISIBLE) {
					shownSlots.add((PhotoBookListItemButton) row.getChildAt(j));
				}
			}
			rows.add(shownSlots);
		}
		return rows;
	}

	static List<List<Integer>> rows(MainActivity main) {
		List<List<Integer>> rows = new ArrayList<List<Integer>>();
		for (List<PhotoBookListItemButton> row : slots(main)) {
			List<Integer> ids = new ArrayList<Integer>();
			for (PhotoBookListItemButton b : row) {
				// Each slot becomes its photo book id, giving one id list per row.
				ids.add(b.getPiece().getPhotobook_id());
			}
			rows.add(ids);
		}
		return rows;
	}

	/** The photo book list from the menu, its first page shown. */
	static MainActivity openList(String name) {
		MainActivity main = openFromMenu(name, "photobook");
		waitFor(() -> shown(main) instanceof PhotoBookListFragment && !rows(main).isEmpty());
		return main;
	}

	/** Taps photo id in the list and waits for its detail with the image loaded. */
	static PhotoBookDetailFragment openPhoto(MainActivity main, int id) {
		for (List<PhotoBookListItemButton> row : slots(main)) {
			for (PhotoBookListItemButton b : row) {
				// Every slot with the id is clicked. If none matches, nothing is clicked and the
				// wait below never ends.
				if (b.getPiece().getPhotobook_id() == id) {
					b.performClick();
				}
			}
		}
		waitFor(() -> shown(main) instanceof PhotoBookDetailFragment && shownBitmap(main) != null);
		settle(); // the neighbours' images too
		return (PhotoBookDetailFragment) shown(main);
	}

	static ImageView shownImage(MainActivity main) {
		return (ImageView) ((HSBImageSwitcher) main.findViewById(R.id.photobook_detail_img)).getChildAt(0);
	}

	static Bitmap shownBitmap(MainActivity main) {
		ImageView v = shownImage(main);
		// Null while the switcher still shows a drawable that is not a bitmap, which is what the
		// load waits use.
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
	}

	static void touch(View v, int action, float x, long down) {
		// Every touch is at y 200, with the event time taken now and the down time shared across
		// one gesture.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, 200, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A finger moving across the photo from x0 to x1 (or lifted where it went down: a tap). */
	static void swipe(MainActivity main, float x0, float x1) {
		View v = main.findViewById(R.id.photobook_detail_img);
		long down = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, x0, down);
		if (x0 != x1) {
			// A single MOVE at the midpoint, only when the finger actually travels.
			touch(v, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, down);
		}
		touch(v, MotionEvent.ACTION_UP, x1, down);
	}

	static String likes(MainActivity main) {
		return text(main.getWindow().getDecorView(), R.id.text_like_number);
	}

	static String comments(MainActivity main) {
		return text(main.getWindow().getDecorView(), R.id.text_comment_number);
	}

	@Test
	public void listShowsPagesAsTemplateRowsAndATapOpensThePhoto() {
		MainActivity main = openList("w6list");
		// Templates of 3, 1 and 2 photos; one page fills six rows.
		assertEquals(List.of(List.of(115, 114, 113), List.of(112), List.of(111, 110), List.of(109, 108, 107),
				List.of(106), List.of(105, 104)), rows(main));

		PullToRefreshListView list = main.findViewById(R.id.photobook_list);
		// Pulling at the end loads the second page, which adds one three-photo row.
		pull(list, true);
		waitFor(() -> rows(main).size() == 7);
		assertEquals(List.of(103, 102, 101), rows(main).get(6));

		waitFor(() -> !list.isRefreshing());
		// A further pull finds no page. The toast appears and the rows stay at 7.
		pull(list, true);
		waitFor(() -> "No More".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(7, rows(main).size());

		PhotoBookDetailFragment detail = openPhoto(main, 102);
		assertEquals(102, detail.getArguments().getInt("photobook_id"));
	}

	@Test
	public void detailShowsCountsSwipesToFittedNeighboursAndATapTogglesTheBars() {
		MainActivity main = openList("w6detail");
		// 300x450: taller than the view, so fitted to its height.
		openPhoto(main, 107);
		assertEquals("0", likes(main));
		assertEquals("1", comments(main));

		// Moving right to left goes to the next photo in list order, 106, which has 4 likes, 0
		// comments and a 400-wide image.
		swipe(main, 280, 40);
		waitFor(() -> "4".equals(likes(main)) && "0".equals(comments(main)));
		assertEquals(400, shownBitmap(main).getWidth());
		// The incoming 400x300 photo is fitted to the width and centred.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		View switcher = main.findViewById(R.id.photobook_detail_img);
		RectF r = new RectF(0, 0, 400, 300);
		// Mapping the bitmap's bounds through the matrix gives where it is drawn: full view width
		// and vertically centred, each within 1 px.
		shownImage(main).getImageMatrix().mapRect(r);
		assertEquals(switcher.getWidth(), r.width(), 1);
		assertEquals(switcher.getHeight() / 2f, r.centerY(), 1);

		// The opposite swipe returns to 107 with its own counts and its 300-wide image.
		swipe(main, 40, 280);
		waitFor(() -> "0".equals(likes(main)) && "1".equals(comments(main)));
		assertEquals(300, shownBitmap(main).getWidth());

		View bars = shown(main).getView();
		// A swipe that lifts where it went down is a tap, and each tap toggles both bars.
		swipe(main, 100, 100);
		assertEquals(View.INVISIBLE, bars.findViewById(R.id.photobook_detail_buttons).getVisibility());
		assertEquals(View.INVISIBLE, bars.findViewById(R.id.title_bar).getVisibility());
		swipe(main, 100, 100);
		assertEquals(View.VISIBLE, bars.findViewById(R.id.photobook_detail_buttons).getVisibility());
		assertEquals(View.VISIBLE, bars.findViewById(R.id.title_bar).getVisibility());
	}

	@Test
	public void likesNeedCoinsSendOneFirstThenAChosenCountUpToFifty() {
		MainActivity main = openList("w6like");
		openPhoto(main, 113);
		View like = main.findViewById(R.id.img_like);

		// With no coins, the like button shows the no-coins tip, whose go button opens the
		// purchase screen.
		like.performClick();
		assertEquals(main.getString(R.string.purchase_no_coins_title), text(popup(), R.id.purchase_tip_title));
		popup().findViewById(R.id.purchase_tip_go).performClick();
		waitFor(() -> shown(main) instanceof AccountPurchaseFragment);

		setCoins(server, 60);
		main.back();
		waitFor(() -> shown(main) instanceof PhotoBookDetailFragment && shownBitmap(main) != null);
		// The first like is sent as a single one without a picker.
		main.findViewById(R.id.img_like).performClick();
		waitFor(() -> "1".equals(likes(main)));
		assertEquals(1, myLikes(server, PhotoBookEndpoints.LIKE_PHOTO, 113));
		assertEquals(PlayerSkinFactory.getSkin().getPhotoBookPraiseAlready(), icon(main.findViewById(R.id.img_like)));

		// Later likes open the count picker. Cancel closes it, then 49 more bring the total to 50,
		// which shows the max icon.
		main.findViewById(R.id.img_like).performClick();
		popup().findViewById(R.id.purchase_view_cancel).performClick();
		main.findViewById(R.id.img_like).performClick();
		sendCount(49);
		waitFor(() -> "50".equals(likes(main)));
		assertEquals(50, myLikes(server, PhotoBookEndpoints.LIKE_PHOTO, 113));
		assertEquals(PlayerSkinFactory.getSkin().getPhotoBookPraiseMax(), icon(main.findViewById(R.id.img_like)));

		// At the cap, another like is refused with the too-much alert.
		main.findViewById(R.id.img_like).performClick();
		assertEquals(main.getString(R.string.purchase_too_much), alert());
	}

	@Test
	public void likesGoToTheShownPhotoWithTheUsersOwnCountAndCoinsAsLeft() {
		MainActivity main = openList("w6likerules");
		setCoins(server, 50);
		openPhoto(main, 110);
		swipe(main, 280, 40);
		// The swipe has landed on 109 once its non-zero likes show.
		waitFor(() -> !"0".equals(likes(main)));
		// 109: 4 likes by others.
		main.findViewById(R.id.img_like).performClick();
		waitFor(() -> "5".equals(likes(main)));
		assertEquals(1, myLikes(server, PhotoBookEndpoints.LIKE_PHOTO, 109));
		assertEquals(0, myLikes(server, PhotoBookEndpoints.LIKE_PHOTO, 110));

		main.findViewById(R.id.img_like).performClick();
		// After one like out of 50 coins, the picker shows 49. Asking for 50 then gives the
		// not-enough tip.
		assertEquals(main.getString(R.string.purchase_view_coins, 49), text(popup(), R.id.purchase_view_coins));
		sendCount(50);
		assertEquals(main.getString(R.string.purchase_not_enough_title), text(popup(), R.id.purchase_tip_title));
		popup().findViewById(R.id.purchase_tip_cancel).performClick();

		// Cancel sends nothing (no request, no error); 47 more likes of a photo others liked too are
		// within the user's 50.
		main.findViewById(R.id.img_like).performClick();
		Dialog before = ShadowDialog.getLatestDialog();
		popup().findViewById(R.id.purchase_view_cancel).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The latest dialog is the same one after half a second, so cancel raised no error dialog.
		assertEquals(before, ShadowDialog.getLatestDialog());
		main.findViewById(R.id.img_like).performClick();
		// 47 more on top of 5 gives 52 shown. The user's own count is 1 + 47 = 48, within 50.
		sendCount(47);
		waitFor(() -> "52".equals(likes(main)));
		assertEquals(48, myLikes(server, PhotoBookEndpoints.LIKE_PHOTO, 109));

		main.findViewById(R.id.img_like).performClick();
		// Only 2 coins are left, so 50 cannot be sent, and the tip's go button opens the purchase
		// screen.
		sendCount(50);
		popup().findViewById(R.id.purchase_tip_go).performClick();
		waitFor(() -> shown(main) instanceof AccountPurchaseFragment);
	}

	@Test
	public void likeAndCommentTappedBeforeThePhotoHasComeGoToTheShownPhoto() {
		MainActivity main = openList("w6early");
		setCoins(server, 5);
		openPhoto(main, 112);
		synchronized (server.state()) { // the server answers once both are tapped
			swipe(main, 280, 40);
			main.findViewById(R.id.img_like).performClick();
		}
		// The like is credited to 111, where the swipe went, not to 112, where it was tapped from.
		waitFor(() -> "1".equals(likes(main)) && myLikes(server, PhotoBookEndpoints.LIKE_PHOTO, 111) == 1);

		main.back();
		waitFor(() -> shown(main) instanceof PhotoBookListFragment);
		synchronized (server.state()) {
			// The third row holds 111 and 110, so its second slot is the photo to open.
			slots(main).get(2).get(1).performClick(); // 110
			waitFor(() -> shown(main) instanceof PhotoBookDetailFragment);
			main.findViewById(R.id.img_comment).performClick();
		}
		waitFor(() -> shown(main) instanceof PhotoBookCommentFragment);
		assertEquals(110, shown(main).getArguments().getInt("photobook_id"));
	}

	@Test
	public void commentsListSendDeletePullOlderAndOpenAnotherUsersPage() {
		MainActivity main = openList("w6comment");
		openPhoto(main, 115);
		main.findViewById(R.id.img_comment).performClick();
		waitFor(() -> shown(main) instanceof PhotoBookCommentFragment);
		View page = shown(main).getView();
		PullToRefreshListView list = page.findViewById(R.id.comment_list);
		// The first page holds 10 comments, oldest at the top, with the newest of those at index
		// 9.
		assertEquals(10, adapter(list.getRefreshableView()).getCount());
		assertEquals("Comment 11 on the newest photo", comment(list, 9, R.id.comment_str));
		assertEquals("Test Artist", comment(list, 4, R.id.name_str));

		// a comment the server did not take stays typed, with an error
		StubServer.answerNext("photobook/add_comment", "0500");
		type(main, R.id.txt_comment, "Lovely light");
		Dialog before = ShadowDialog.getLatestDialog();
		page.findViewById(R.id.send_comment).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != before);
		assertEquals(main.getString(R.string.fail), alert());
		assertEquals("Lovely light", text(page, R.id.txt_comment));
		page.findViewById(R.id.send_comment).performClick();
		waitFor(() -> text(page, R.id.txt_comment).isEmpty() && "Lovely light".equals(comment(list, 9, R.id.comment_str)));
		assertEquals("Lovely light", lastComment(115).comment);

		// The delete button on the user's own last comment removes it on the server and leaves 9
		// rows.
		row(list, 9).findViewById(R.id.del_comment).performClick();
		waitFor(() -> !"Lovely light".equals(lastComment(115).comment));
		assertEquals(9, adapter(list.getRefreshableView()).getCount());

		// Pulling at the start loads 2 older comments, which go above the others.
		pull(list, false);
		waitFor(() -> adapter(list.getRefreshableView()).getCount() == 12);
		assertEquals("Comment 1 on the newest photo", comment(list, 0, R.id.comment_str));

		ListView rows = list.getRefreshableView();
		View taro = row(list, 1);
		// ListView positions count header views while adapter() skips them, so the header count is
		// added.
		rows.performItemClick(taro, 1 + rows.getHeaderViewsCount(), 1);
		waitFor(() -> shown(main) instanceof FriendAccountFragment && "taro".equals(text(main.getWindow().getDecorView(), R.id.friend_account_name)));
	}

	static View row(PullToRefreshListView list, int i) {
		// A fresh row view from the unwrapped adapter, built at data position i.
		return adapter(list.getRefreshableView()).getView(i, null, list.getRefreshableView());
	}

	static String comment(PullToRefreshListView list, int i, int id) {
		return text(row(list, i), id);
	}

	PhotoBookEndpoints.Comment lastComment(int photo) {
		synchronized (server.state()) {
			// The server's comments for photo, read under the lock. The last one is the most
			// recently added.
			List<PhotoBookEndpoints.Comment> all = PhotoBookEndpoints.comments(photo);
			return all.get(all.size() - 1);
		}
	}
}
