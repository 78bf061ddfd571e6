package jp.valnovel.android.hsb.photobook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import jp.valnovel.android.hsb.AppTest;
import jp.valnovel.android.hsb.activity.MainActivity;
import jp.valnovel.android.hsb.fragment.photobook.PhotoBookDetailFragment;
import jp.valnovel.android.hsb.fragment.photobook.PhotoBookListFragment;
import jp.valnovel.android.hsb.fragment.photobook.PhotoBookListItemButton;
import jp.valnovel.android.hsb.view.HSBImageSwitcher;
import jp.valnovel.android.ia.R;

public class PhotoBookTest extends AppTest {

	/** Registers a user and taps the menu icon of feature tag. */
	static MainActivity openFromMenu(String name, String tag) {
		MainActivity main = register(name);
		waitFor(() -> main.getWindow().getDecorView().findViewWithTag(tag) != null);
		main.getWindow().getDecorView().findViewWithTag(tag).performClick();
		return main;
	}

	static Fragment shown(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_content_area);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static ListAdapter adapter(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The photo ids of each row of the photo book list, as the rows show them. */
	static List<List<Integer>> rows(MainActivity main) {
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.photobook_list)).getRefreshableView();
		List<List<Integer>> rows = new ArrayList<List<Integer>>();
		for (int i = 0; i < adapter(list).getCount(); i++) {
			ViewGroup row = (ViewGroup) adapter(list).getView(i, null, list).findViewById(R.id.photo_item_view);
			List<Integer> ids = new ArrayList<Integer>();
			for (int j = 0; j < row.getChildCount(); j++) {
				PhotoBookListItemButton b = (PhotoBookListItemButton) row.getChildAt(j);
				if (b.getVisibility() == View.VISIBLE) {
					ids.add(b.getPiece().getPhotobook_id());
				}
			}
			rows.add(ids);
		}
		return rows;
	}

	/** The photo list from the menu, its first page shown. */
	static MainActivity openList(String name) {
		MainActivity main = openFromMenu(name, "photobook");
		waitFor(() -> shown(main) instanceof PhotoBookListFragment && !rows(main).isEmpty());
		return main;
	}

	/** Taps photo id in the list and waits for the detail with its image loaded. */
	static PhotoBookDetailFragment openPhoto(MainActivity main, int id) {
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.photobook_list)).getRefreshableView();
		for (int i = 0; i < adapter(list).getCount(); i++) {
			ViewGroup row = (ViewGroup) adapter(list).getView(i, null, list).findViewById(R.id.photo_item_view);
			for (int j = 0; j < row.getChildCount(); j++) {
				PhotoBookListItemButton b = (PhotoBookListItemButton) row.getChildAt(j);
				if (b.getVisibility() == View.VISIBLE && b.getPiece().getPhotobook_id() == id) {
					b.performClick();
				}
			}
		}
		waitFor(() -> shown(main) instanceof PhotoBookDetailFragment && shownBitmap(main) != null);
		return (PhotoBookDetailFragment) shown(main);
	}

	static Bitmap shownBitmap(MainActivity main) {
		HSBImageSwitcher switcher = main.findViewById(R.id.photobook_detail_img);
		ImageView v = (ImageView) switcher.getChildAt(0);
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
	}

	static void touch(View v, int action, float x, long down) {
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, 200, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A finger moving across the photo from x0 to x1. */
	static void swipe(MainActivity main, float x0, float x1) {
		View v = main.findViewById(R.id.photobook_detail_img);
		long down = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, x0, down);
		touch(v, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, down);
		touch(v, MotionEvent.ACTION_UP, x1, down);
	}

	/** A finger pulling the list up from its end, or down from its start. */
	static void pull(PullToRefreshListView view, boolean up) {
		ListView list = view.getRefreshableView();
		list.setSelection(up ? list.getCount() - 1 : 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		int h = view.getHeight();
		float[] ys = up ? new float[] { h - 20, h - 50, h - 60, 0 } : new float[] { 20, 50, 60, h };
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 100, ys[Math.min(i, ys.length - 1)], 0);
			boolean r = view.dispatchTouchEvent(e);
			System.out.println("DBG " + action + " y=" + ys[Math.min(i, ys.length - 1)] + " h=" + h + " r=" + r + " state=" + view.getState() + " last=" + list.getLastVisiblePosition() + "/" + list.getCount());
			e.recycle();
		}
	}

	@Test
	public void listShowsPagesAsTemplateRowsAndATapOpensThePhoto() {
		MainActivity main = openList("w6list");
		// Templates of 3, 1 and 2 photos; one page fills six rows.
		assertEquals(List.of(List.of(115, 114, 113), List.of(112), List.of(111, 110), List.of(109, 108, 107),
				List.of(106), List.of(105, 104)), rows(main));

		PullToRefreshListView pull = main.findViewById(R.id.photobook_list);
		pull(pull, true);
		waitFor(() -> rows(main).size() == 7);
		assertEquals(List.of(103, 102, 101), rows(main).get(6));

		waitFor(() -> !pull.isRefreshing());
		pull(pull, true);
		waitFor(() -> "No More".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(7, rows(main).size());

		PhotoBookDetailFragment detail = openPhoto(main, 102);
		assertEquals(102, detail.getArguments().getInt("photobook_id"));
	}

	@Test
	public void detailShowsCountsSwipesToNeighboursAndATapTogglesTheBars() {
		MainActivity main = openList("w6detail");
		openPhoto(main, 115);
		assertEquals("4", text(main.getWindow().getDecorView(), R.id.text_like_number));
		assertEquals("12", text(main.getWindow().getDecorView(), R.id.text_comment_number));

		swipe(main, 280, 40);
		waitFor(() -> "0".equals(text(main.getWindow().getDecorView(), R.id.text_like_number)) && "1".equals(text(main.getWindow().getDecorView(), R.id.text_comment_number)));
		Bitmap next = shownBitmap(main);
		assertEquals(500, next.getWidth());

		swipe(main, 40, 280);
		waitFor(() -> "4".equals(text(main.getWindow().getDecorView(), R.id.text_like_number)));
		assertEquals(400, shownBitmap(main).getWidth());

		View switcher = main.findViewById(R.id.photobook_detail_img);
		long down = SystemClock.uptimeMillis();
		touch(switcher, MotionEvent.ACTION_DOWN, 100, down);
		touch(switcher, MotionEvent.ACTION_UP, 102, down);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.photobook_detail_buttons).getVisibility());
		assertEquals(View.INVISIBLE, shown(main).getView().findViewById(R.id.title_bar).getVisibility());
		touch(switcher, MotionEvent.ACTION_DOWN, 100, down);
		touch(switcher, MotionEvent.ACTION_UP, 100, down);
		assertEquals(View.VISIBLE, main.findViewById(R.id.photobook_detail_buttons).getVisibility());
		assertEquals(View.VISIBLE, shown(main).getView().findViewById(R.id.title_bar).getVisibility());
	}
}
