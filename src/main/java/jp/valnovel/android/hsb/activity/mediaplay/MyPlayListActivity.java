/*
 * Requests the user's own playlist with no parameters; the reply fills the track rows, and tapping
 * plays as in MusicListActivity.
 */
package jp.valnovel.android.hsb.activity.mediaplay;

import android.os.Bundle;

import java.util.HashMap;

import jp.valnovel.android.ia.R;

/**
 * The user's own playlist.
 */
public class MyPlayListActivity extends MusicListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(R.string.music_my_play_list_title);
		getData(this, "music/my_play_list", new HashMap<String, String>());
	}
}
