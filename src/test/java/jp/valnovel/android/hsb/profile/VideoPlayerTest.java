/*
 * Robolectric tests of the video player screen: its all-videos and purchased tabs, the drag-sort
 * edit list whose order is sent when edit is tapped again, pull to refresh, and the alert shown
 * when the server rejects a sort. Owned video ids are set per user on the stub server with
 * ProfileVideoEndpoints.setOwnedVideos, and rows are read with ProfileTest.rows from the ListView
 * inside the PullToRefreshListView.
 */
package jp.valnovel.android.hsb.profile;

import static jp.valnovel.android.hsb.profile.ProfileTest.openFromMenu;
import static jp.valnovel.android.hsb.profile.ProfileTest.rows;
import static jp.valnovel.android.hsb.profile.ProfileTest.shown;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import jp.valnovel.android.hsb.AppTest;
import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.activity.MainActivity;
import jp.valnovel.android.hsb.fragment.profile.ProfileDiscoFragment;
import jp.valnovel.android.hsb.fragment.videoplayer.VideoPlayerFragment;
import jp.valnovel.android.hsb.photobook.PhotoBookTest;
import jp.valnovel.android.ia.R;
import stubserver.ProfileVideoEndpoints;
import stubserver.StubServer;

public class VideoPlayerTest extends AppTest {

	private MainActivity openPlayer(Integer... owned) {
		MainActivity main = openFromMenu("videoplayer");
		ProfileVideoEndpoints.setOwnedVideos(server, MATConfig.USER_ID, owned);
		// rows, not the list's own count: the pull-to-refresh header counts before the videos come
		waitFor(() -> shown(main) instanceof VideoPlayerFragment && !rows(list(main), R.id.videoplayer_top_title).isEmpty());
		return main;
	}

	private static ListView list(MainActivity main) {
		return ((PullToRefreshListView) main.findViewById(R.id.videoplayer_list)).getRefreshableView();
	}

	/**
	 * Copied under the server state lock, so it is a snapshot that later server writes cannot
	 * change.
	 */
	private List<Integer> serverOrder() {
		synchronized (server.state()) {
			return List.copyOf(ProfileVideoEndpoints.data().owned.get(MATConfig.USER_ID));
		}
	}

	@Test
	public void bothTabsListTheirVideosAndADragIsSavedOnDone() {
		MainActivity main = openPlayer(11, 12, 13);
		assertEquals(List.of("Live 2013", "Tour 2014", "Making of"), rows(list(main), R.id.videoplayer_top_title));
		assertEquals(List.of("100", "150", "50"), rows(list(main), R.id.videoplayer_rent));
		assertEquals(List.of("300", "450", "120"), rows(list(main), R.id.videoplayer_buy));

		click(main, R.id.tv_btn_purchase);
		waitFor(() -> rows(list(main), R.id.videoplayer_top_title).equals(List.of("Live 2013", "Tour 2014", "Making of")));

		click(main, R.id.tv_btn_edit);
		((DragSortListView) main.findViewById(R.id.videoplayer_edit_list)).moveItem(0, 2);
		click(main, R.id.tv_btn_edit);
		waitFor(() -> serverOrder().equals(List.of(12, 13, 11)));
		assertEquals(List.of("Tour 2014", "Making of", "Live 2013"), rows(list(main), R.id.videoplayer_top_title));

		// back from another screen, the purchase tab shows again
		main.replace(new ProfileDiscoFragment());
		waitFor(() -> shown(main) instanceof ProfileDiscoFragment);
		main.back();
		// No wait here: the saved order must already be showing right after back.
		assertEquals(List.of("Tour 2014", "Making of", "Live 2013"), rows(list(main), R.id.videoplayer_top_title));
	}

	@Test
	public void aReplyAfterATabChangeFillsItsOwnListAndAPullReloads() {
		MainActivity main = register("w7fan");
		ProfileVideoEndpoints.setOwnedVideos(server, MATConfig.USER_ID, 13);
		synchronized (server.state()) { // the server answers once the tab has changed
			tap(main, "videoplayer");
			waitFor(() -> shown(main) instanceof VideoPlayerFragment);
			click(main, R.id.tv_btn_purchase);
		}
		// The late reply must not land in the purchased list: it shows only video 13, while the
		// all-videos tab still gets all three.
		waitFor(() -> rows(list(main), R.id.videoplayer_top_title).equals(List.of("Making of")));
		click(main, R.id.tv_btn_all_event);
		assertEquals(List.of("Live 2013", "Tour 2014", "Making of"), rows(list(main), R.id.videoplayer_top_title));

		ProfileVideoEndpoints.setOwnedVideos(server, MATConfig.USER_ID, 13, 12);
		click(main, R.id.tv_btn_purchase);
		// The pull must fetch the owned list again, now 13 then 12.
		PhotoBookTest.pull(main.findViewById(R.id.videoplayer_list), false);
		waitFor(() -> rows(list(main), R.id.videoplayer_top_title).equals(List.of("Making of", "Tour 2014")));
	}

	@Test
	public void aReorderLeftByTheTabsIsNotSentAndARejectedOneKeepsTheServerOrder() {
		MainActivity main = openPlayer(11, 12, 13);
		click(main, R.id.tv_btn_purchase);
		waitFor(() -> rows(list(main), R.id.videoplayer_top_title).size() == 3);
		DragSortListView edit = (DragSortListView) main.findViewById(R.id.videoplayer_edit_list);
		// The next reply to video/sort_user_video_list is answered with 0001, which must surface
		// as the param_error alert; the steps below check that only the third edit session sends a
		// sort.
		StubServer.answerNext("video/sort_user_video_list", "0001");

		// Leaving for the other tab ends the edit; the next edit without a move sends nothing.
		click(main, R.id.tv_btn_edit);
		edit.moveItem(2, 0);
		click(main, R.id.tv_btn_all_event);
		click(main, R.id.tv_btn_purchase);
		click(main, R.id.tv_btn_edit);
		// moveItem(1, 1) leaves the order as it is, so closing this edit sends nothing and the
		// canned reply stays unused.
		edit.moveItem(1, 1);
		click(main, R.id.tv_btn_edit);

		// So the next sort is the one the server rejects.
		click(main, R.id.tv_btn_edit);
		edit.moveItem(0, 1);
		click(main, R.id.tv_btn_edit);
		String error = main.getString(R.string.param_error);
		// Other dialogs have no tv_alert_msg view, hence the null check before comparing the text.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.tv_alert_msg) != null
				&& error.contentEquals(((TextView) d.findViewById(R.id.tv_alert_msg)).getText())));
		assertEquals(List.of(11, 12, 13), serverOrder());
		// The rows keep the local moves: moveItem(2, 0) turned 11, 12, 13 into 13, 11, 12, and
		// moveItem(0, 1) into 11, 13, 12, while the server keeps 11, 12, 13.
		assertEquals(List.of("Live 2013", "Making of", "Tour 2014"), rows(list(main), R.id.videoplayer_top_title));
	}
}
