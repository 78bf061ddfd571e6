/*
 * Exercises music playback through the album, radio and my-playlist screens, with the shadow
 * MediaPlayer standing in for audio. Media files are registered with the shadow first. Tapping a
 * row sends intents to PlayerService, and runServices must deliver them by hand, before and after
 * following to PlayerActivity, for playback to start. Assertions read the app singleton's current
 * MediaPlayer, engine and equalizer, and check the equalizer settings across an app restart.
 */
package jp.valnovel.android.hsb.menu;

import static jp.valnovel.android.hsb.menu.MenuScreensTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import jp.valnovel.android.hsb.AppTest;
import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.Valnovel_Test_P2;
import jp.valnovel.android.hsb.activity.MPhotoActivity;
import jp.valnovel.android.hsb.activity.MainActivity;
import jp.valnovel.android.hsb.activity.mediaplay.AblumDetailsActivity;
import jp.valnovel.android.hsb.activity.mediaplay.AblumListActivity;
import jp.valnovel.android.hsb.activity.mediaplay.MRadioActivity;
import jp.valnovel.android.hsb.activity.mediaplay.MyPlayListActivity;
import jp.valnovel.android.hsb.activity.mediaplay.PlayerActivity;
import jp.valnovel.android.hsb.api.Playlist;
import jp.valnovel.android.hsb.media.PlayerEngine;
import jp.valnovel.android.hsb.service.PlayerService;
import jp.valnovel.android.hsb.skinfactory.PlayerSkinFactory;
import jp.valnovel.android.ia.R;

public class MusicTest extends AppTest {

	/**
	 * Built from the first PlayerService intent in a test and reused for later ones, so the engine
	 * state carries across deliveries.
	 */
	private PlayerService service;

	@Test
	public void albumListsOpenAndAnAlbumTrackPlaysInThePlayer() {
		MainActivity main = member("Musicfan");
		media("files/music/111.mp3", "files/music/112.mp3", "files/music/113.mp3");
		tap(main, "music");
		AblumListActivity albums = follow(AblumListActivity.class);
		ListView albumList = albums.findViewById(R.id.music_list_view);
		waitFor(() -> albumList.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("First Light", "Second Wind"), rows(albumList));

		// The skin is set before the menu opens, because the popup takes its row background from
		// the current skin.
		PlayerSkinFactory.currentColor = PlayerSkinFactory.SkinColor.BLACK; // the menu takes the player's skin
		chooseList(albums, MATConfig.LIVE_LIST);
		assertEquals(R.drawable.musiclist_item_black_bg, shadowOf(shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView().getBackground()).getCreatedFromResId());
		// The live list replaces the rows in place, so the same ListView is polled.
		waitFor(() -> rows(albumList).equals(Arrays.asList("Live 2013")));
		chooseList(albums, MATConfig.MUSIC_LIST);
		waitFor(() -> albumList.getAdapter().getCount() == 2);

		albumList.performItemClick(null, 0, 0);
		AblumDetailsActivity album = follow(AblumDetailsActivity.class);
		ListView tracks = album.findViewById(R.id.music_list_view);
		waitFor(() -> tracks.getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("Morning", "Noon", "Night"), rows(tracks));

		tracks.performItemClick(null, 1, 1);
		// The track tap queues a service intent. The player activity queues more when created,
		// hence a second delivery after following it.
		runServices();
		PlayerActivity player = follow(PlayerActivity.class);
		runServices();
		waitFor(() -> playing("files/music/112.mp3"));
		assertEquals("Noon", text(player, R.id.music_player_name));
		assertEquals(MATConfig.MUSIC_MODEL, MATConfig.currentModel);

		// Next moves from 112 to 113, the third track of the album.
		click(player, R.id.music_player_next);
		waitFor(() -> playing("files/music/113.mp3"));
		assertEquals("Night", text(player, R.id.music_player_name));

		// The play button pauses here. Its label turns back to the play string, and both the
		// engine and the shadow MediaPlayer report the pause.
		click(player, R.id.music_player_play);
		waitFor(() -> player.getString(R.string.music_player_play).equals(text(player, R.id.music_player_play)));
		assertFalse(Valnovel_Test_P2.getInstance().getPlayerEngineInterface().isPlaying());
		assertEquals(ShadowMediaPlayer.State.PAUSED,
				shadowOf(Valnovel_Test_P2.getInstance().getmCurrentMedia()).getState());
	}

	@Test
	public void mRadioPlaysTheProgrammeThroughTheSavedEqualizerAndCloses() {
		MainActivity main = member("Musicfan");
		// Five bands with non-zero levels, so a restore that dropped any band would fail the
		// string comparison below.
		String saved = "Equalizer;curPreset=-1;numBands=5;band1Level=300;band2Level=0;band3Level=-150;band4Level=0;band5Level=100";
		Valnovel_Test_P2.getInstance().updateEqualizerSettings(new Equalizer.Settings(saved));
		media("files/radio/901.mp3");
		tap(main, "mradio");
		MRadioActivity radio = follow(MRadioActivity.class);
		// The radio screen only starts playback and finishes itself. The player is reached through
		// the service intents.
		waitFor(() -> radio.isFinishing());
		runServices();
		PlayerActivity player = follow(PlayerActivity.class);
		runServices();
		waitFor(() -> playing("files/radio/901.mp3"));
		assertEquals("M-Radio #12: opening talk", text(player, R.id.music_player_name));
		assertEquals(MATConfig.M_RADIO_MODEL, MATConfig.currentModel);
		Equalizer equalizer = Valnovel_Test_P2.getInstance().getMyEqualizer();
		assertTrue(equalizer.getEnabled());
		assertEquals(saved, equalizer.getProperties().toString());
	}

	@Test
	public void myPlaylistPlaysBackAndForthTheHeaderOpensThePlayerAndBackStopsIt() {
		MainActivity main = member("Musicfan");
		media("files/music/112.mp3", "files/music/121.mp3");
		PlayerEngine engine = Valnovel_Test_P2.getInstance().getPlayerEngineInterface();
		tap(main, "mphoto");
		MPhotoActivity photo = follow(MPhotoActivity.class);
		// With no playlist queued, the right button leads to the album list.
		click(photo, R.id.right_button); // nothing queued: the album list
		AblumListActivity albums = follow(AblumListActivity.class);
		click(albums, R.id.right_button); // already there
		// On the album list itself the right button starts nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		chooseList(albums, MATConfig.MYPLAY_LIST);
		ListView tracks = follow(MyPlayListActivity.class).findViewById(R.id.music_list_view);
		waitFor(() -> tracks.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("Noon", "Breeze"), rows(tracks));
		tracks.performItemClick(null, 1, 1);
		runServices();
		PlayerActivity player = follow(PlayerActivity.class);
		runServices();
		waitFor(() -> playing("files/music/121.mp3"));
		click(player, R.id.music_player_prev);
		waitFor(() -> playing("files/music/112.mp3"));
		assertEquals("Noon", text(player, R.id.music_player_name));

		AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		// Volume 5 on the music stream, then volume-down must give 4 in the AudioManager, in
		// PlayerActivity's static field and in the progress bar.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		assertTrue(player.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(4, PlayerActivity.currentVolume);
		waitFor(() -> ((ProgressBar) player.findViewById(R.id.music_player_volume)).getProgress() == 4);

		// Now a list is queued, so the same button opens the player instead.
		click(albums, R.id.right_button); // something queued: the player
		follow(PlayerActivity.class);

		// back at the bottom of the menu, a paused player is stopped and its list cleared
		click(player, R.id.music_player_play);
		runServices();
		waitFor(() -> engine.isPause());
		MediaPlayer paused = Valnovel_Test_P2.getInstance().getmCurrentMedia();
		// Back on the main screen, with the player paused, releases it. The MediaPlayer reaches
		// END, and the media, equalizer and playlist are all cleared.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		runServices();
		waitFor(() -> shadowOf(paused).getState() == ShadowMediaPlayer.State.END);
		assertNull(Valnovel_Test_P2.getInstance().getmCurrentMedia());
		assertNull(Valnovel_Test_P2.getInstance().getMyEqualizer());
		assertNull(engine.getPlaylist());
		// with no list, setting a playback mode does nothing and it reads as normal
		engine.setPlaybackMode(Playlist.PlaylistPlaybackMode.REPEAT);
		assertEquals(Playlist.PlaylistPlaybackMode.NORMAL, engine.getPlaybackMode());
		// With the queue cleared, the photo screen's right button goes to the album list again.
		click(photo, R.id.right_button);
		follow(AblumListActivity.class);
	}

	@Test
	public void equalizerSettingsAreRestoredAtTheNextStart() {
		Equalizer.Settings settings = new Equalizer.Settings(
				"Equalizer;curPreset=-1;numBands=3;band1Level=300;band2Level=0;band3Level=-150");
		Valnovel_Test_P2.getInstance().updateEqualizerSettings(settings);
		// A second application object simulates the next start. attach is hidden API, so it is
		// called by reflection with the running app's base context before onCreate.
		Valnovel_Test_P2 next = new Valnovel_Test_P2();
		ReflectionHelpers.callInstanceMethod(Application.class, next, "attach",
				ReflectionHelpers.ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
		next.onCreate();
		// The settings are read back through getInstance after the new onCreate, so they must come
		// from what was stored.
		assertEquals(settings.toString(), Valnovel_Test_P2.getInstance().getEqualizerSettigns().toString());
	}

	/** Registers the server files with the media player shadow, one minute each. */
	private void media(String... paths) {
		for (String path : paths) {
			// Each file gets a 60000 ms duration and zero preparation delay, so prepare completes
			// at once in the shadow.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.state().url + path),
					new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
	}

	/** Picks a list in the album list's menu. */
	private static void chooseList(AblumListActivity albums, int position) {
		// The menu button opens a popup, and the row at position is clicked inside it.
		click(albums, R.id.music_list_menu);
		ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.musictop_lsitview);
		menu.performItemClick(null, position, position);
	}

	/** Delivers the intents the app sent to PlayerService, as the system would. */
	private void runServices() {
		Intent intent;
		// Started services are drained until none are left. Every one must target PlayerService.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			assertEquals(PlayerService.class.getName(), intent.getComponent().getClassName());
			if (service == null) {
				service = Robolectric.buildService(PlayerService.class, intent).create().get();
			}
			// Each intent is delivered with flags 0 and start id 1.
			service.onStartCommand(intent, 0, 1);
		}
	}

	/** Whether the app's current MediaPlayer plays the server file at path. */
	private boolean playing(String path) {
		MediaPlayer mp = Valnovel_Test_P2.getInstance().getmCurrentMedia();
		// No current player, a player that is not STARTED, or another data source all count as not
		// playing.
		return mp != null && shadowOf(mp).getState() == ShadowMediaPlayer.State.STARTED
				&& shadowOf(mp).getDataSource().equals(DataSource.toDataSource(server.state().url + path));
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
