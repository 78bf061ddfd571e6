/*
 * Gives screens a header bar with back, menu and now-playing buttons, and hosts their content
 * fragments in back_container, on top of the shared behaviour of BaseActivity. The back button,
 * the menu button, the left_buttons frame and the hardware back key all lead to dealBackClicked.
 * The right button goes to BaseActivity.dealRightClicked, and onResume shows it only while the
 * player engine holds a non-empty playlist. playMusic turns a list of Track rows into a one-album
 * Playlist and opens PlayerActivity at the chosen index.
 */
package jp.valnovel.android.hsb.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.Valnovel_Test_P2;
import jp.valnovel.android.hsb.activity.map.MMapActivity;
import jp.valnovel.android.hsb.activity.mediaplay.PlayerActivity;
import jp.valnovel.android.hsb.api.PlayAlbum;
import jp.valnovel.android.hsb.api.PlayTrack;
import jp.valnovel.android.hsb.api.Playlist;
import jp.valnovel.android.hsb.dto.Track;
import jp.valnovel.android.hsb.media.PlayerEngine;
import jp.valnovel.android.hsb.util.HSBSoundPool;
import jp.valnovel.android.hsb.util.ImageLoadUtil;
import jp.valnovel.android.hsb.util.ThemeHelper;
import jp.valnovel.android.hsb.view.DTextView;
import jp.valnovel.android.ia.R;

/**
 * this is the activity which have a back button in the header area of the screen
 * 
 */
public class BackBaseActivity extends BaseActivity {
	protected Button backButton;
	protected Button rightButton;
	protected Button menuButton;
	protected DTextView title;
	protected ImageView topImage;
	private FrameLayout flayout;

	/**
	 * One listener serves the back button, the menu button and the left_buttons frame, so a tap on
	 * any of the three acts as back.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dealBackClicked();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keyboard starts hidden, and when it opens the window pans instead of resizing the
		// layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.back_main);
		findViewById(R.id.back_top).setBackgroundColor(
				ThemeHelper.getInstance().getHeaderBgColor());
		rightButton = (Button) findViewById(R.id.right_button);
		backButton = (Button) findViewById(R.id.back_button);
		menuButton = (Button) findViewById(R.id.menu_button);
		title = (DTextView) findViewById(R.id.title);
		topImage = (ImageView) findViewById(R.id.top_image);
		// The top image is loaded only when the layout provides that view.
		if (topImage != null) {
			ImageLoader.getInstance().displayImage(MATConfig.TOP_IMAGE_URL, topImage, ImageLoadUtil.mDisplayOptions);
		}
		flayout = (FrameLayout) findViewById(R.id.left_buttons);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BackBaseActivity.this.dealRightClicked();
			}

		});
		flayout.setOnClickListener(listener);
		backButton.setOnClickListener(listener);
		menuButton.setOnClickListener(listener);

		// The WHITE theme gets black icons and black title text; every other theme gets white
		// ones.
		if (ThemeHelper.getInstance().getCurThemeId() == ThemeHelper.ThemeColor.WHITE) {
			backButton.setBackgroundResource(R.drawable.back_black);
			rightButton.setBackgroundResource(R.drawable.now_play_black);
			menuButton.setBackgroundResource(R.drawable.menu_black);
			title.setTextColor(Color.BLACK);
		} else {
			backButton.setBackgroundResource(R.drawable.back_white);
			rightButton.setBackgroundResource(R.drawable.now_play_white);
			menuButton.setBackgroundResource(R.drawable.menu_white);
			title.setTextColor(Color.WHITE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Playlist playList = Valnovel_Test_P2.getInstance().getPlayerEngineInterface().getPlaylist();
		// The button is made INVISIBLE rather than GONE, so it keeps its place in the header.
		// MMapActivity never shows it, even with a queued playlist.
		if (playList != null && !playList.isEmpty() && !(BackBaseActivity.this instanceof MMapActivity))
			rightButton.setVisibility(View.VISIBLE);
		else
			rightButton.setVisibility(View.INVISIBLE);
	}
	/**
	 * Subclasses change back behaviour by overriding this method. The click sound is played first,
	 * then the back action runs through super.onBackPressed.
	 */
	protected void dealBackClicked() {
		HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_CLICK_BACK_BUTTION);
		super.onBackPressed();
	}
	/**
	 * The new screen slides in from the right while the current one stays in place.
	 */
	protected void startActivityAnim(Intent intent) {
		startActivity(intent);
		overridePendingTransition(R.anim.right_in, R.anim.keep);
	}
	/**
	 * Back is consumed and returns true, so the framework does not handle it a second time. Other
	 * keys go to BaseActivity.onKeyDown, which still handles the volume keys.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			dealBackClicked();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	protected void replaceContent(int curLayoutResID, Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Whatever fragment is already in back_container is removed; commit schedules the change,
		// so it is applied later rather than during this call.
		ft.replace(R.id.back_container, fragment);
		ft.commit();
	}
	
	protected PlayerEngine getPlayerEngine() {
		return Valnovel_Test_P2.getInstance().getPlayerEngineInterface();
	}
	
	/**
	 * An empty list does nothing. Each track is added in list order, so with three tracks and
	 * position 2 the third track is selected. The music model flag is set after
	 * PlayerActivity.launch returns.
	 */
	protected void playMusic(int position, ArrayList<Track> dataList){
		int size = dataList.size();
		if (size > 0) {
			Playlist mPlaylist = new Playlist();
			PlayTrack[] tracks = new PlayTrack[size];
			for (int i = 0; i < size; i++) {
				tracks[i] = new PlayTrack();
				Track track = dataList.get(i);
				tracks[i].setStream(track.getMusic_file());
				tracks[i].setName(track.getMusic_title());
				tracks[i].setMusic_image(track.getMusic_image());
				tracks[i].setId(track.getMusic_id());
				tracks[i].setAlbum_id(track.getAlbum_id());
			}

			// All tracks go into a single PlayAlbum, which is the only unit the playlist receives.
			PlayAlbum[] albums = new PlayAlbum[1];
			albums[0] = new PlayAlbum();
			albums[0].setTracks(tracks);
			mPlaylist.addTracks(albums[0]);
			mPlaylist.select(position);
			PlayerActivity.launch(this, mPlaylist);
			MATConfig.currentModel = MATConfig.MUSIC_MODEL;
		}
	}

}
