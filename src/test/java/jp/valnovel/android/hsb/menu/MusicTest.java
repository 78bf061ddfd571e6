package jp.valnovel.android.hsb.menu;

import static jp.valnovel.android.hsb.menu.MenuScreensTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import jp.valnovel.android.hsb.AppTest;
import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.Valnovel_Test_P2;
import jp.valnovel.android.hsb.activity.MainActivity;
import jp.valnovel.android.hsb.activity.mediaplay.AblumDetailsActivity;
import jp.valnovel.android.hsb.activity.mediaplay.AblumListActivity;
import jp.valnovel.android.hsb.activity.mediaplay.MRadioActivity;
import jp.valnovel.android.hsb.activity.mediaplay.PlayerActivity;
import jp.valnovel.android.hsb.service.PlayerService;
import jp.valnovel.android.ia.R;

public class MusicTest extends AppTest {

	private PlayerService service;

	@Test
	public void albumListsOpenAndAnAlbumTrackPlaysInThePlayer() {
		MainActivity main = member("Musicfan");
		for (String f : new String[] {"111", "112", "113"}) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.state().url + "files/music/" + f + ".mp3"),
					new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		tap(main, "music");
		AblumListActivity albums = follow(AblumListActivity.class);
		ListView albumList = albums.findViewById(R.id.music_list_view);
		waitFor(() -> albumList.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("First Light", "Second Wind"), rows(albumList));

		chooseList(albums, MATConfig.LIVE_LIST);
		waitFor(() -> rows(albumList).equals(Arrays.asList("Live 2013")));
		chooseList(albums, MATConfig.MUSIC_LIST);
		waitFor(() -> albumList.getAdapter().getCount() == 2);

		albumList.performItemClick(null, 0, 0);
		AblumDetailsActivity album = follow(AblumDetailsActivity.class);
		ListView tracks = album.findViewById(R.id.music_list_view);
		waitFor(() -> tracks.getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("Morning", "Noon", "Night"), rows(tracks));

		tracks.performItemClick(null, 1, 1);
		runServices();
		PlayerActivity player = follow(PlayerActivity.class);
		runServices();
		waitFor(() -> playing("files/music/112.mp3"));
		assertEquals("Noon", text(player, R.id.music_player_name));
		assertEquals(MATConfig.MUSIC_MODEL, MATConfig.currentModel);

		click(player, R.id.music_player_next);
		waitFor(() -> playing("files/music/113.mp3"));
		assertEquals("Night", text(player, R.id.music_player_name));

		click(player, R.id.music_player_play);
		waitFor(() -> player.getString(R.string.music_player_play).equals(text(player, R.id.music_player_play)));
		assertFalse(Valnovel_Test_P2.getInstance().getPlayerEngineInterface().isPlaying());
		assertEquals(ShadowMediaPlayer.State.PAUSED,
				shadowOf(Valnovel_Test_P2.getInstance().getmCurrentMedia()).getState());
	}

	@Test
	public void mRadioPlaysTheProgrammeAndCloses() {
		MainActivity main = member("Musicfan");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.state().url + "files/radio/901.mp3"),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		tap(main, "mradio");
		MRadioActivity radio = follow(MRadioActivity.class);
		waitFor(() -> radio.isFinishing());
		runServices();
		PlayerActivity player = follow(PlayerActivity.class);
		runServices();
		waitFor(() -> playing("files/radio/901.mp3"));
		assertEquals("M-Radio #12: opening talk", text(player, R.id.music_player_name));
		assertEquals(MATConfig.M_RADIO_MODEL, MATConfig.currentModel);
	}

	/** Picks a list in the album list's menu. */
	private static void chooseList(AblumListActivity albums, int position) {
		click(albums, R.id.music_list_menu);
		ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.musictop_lsitview);
		menu.performItemClick(null, position, position);
	}

	/** Delivers the intents the app sent to PlayerService, as the system would. */
	private void runServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			assertEquals(PlayerService.class.getName(), intent.getComponent().getClassName());
			if (service == null) {
				service = Robolectric.buildService(PlayerService.class, intent).create().get();
			}
			service.onStartCommand(intent, 0, 1);
		}
	}

	/** Whether the app's current MediaPlayer plays the server file at path. */
	private boolean playing(String path) {
		MediaPlayer mp = Valnovel_Test_P2.getInstance().getmCurrentMedia();
		return mp != null && shadowOf(mp).getState() == ShadowMediaPlayer.State.STARTED
				&& shadowOf(mp).getDataSource().equals(DataSource.toDataSource(server.state().url + path));
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
