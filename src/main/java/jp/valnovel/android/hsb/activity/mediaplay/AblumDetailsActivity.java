/*
 * Shows the tracks of one album through MusicListActivity, so its reply handling and tap-to-play
 * apply unchanged.
 */
package jp.valnovel.android.hsb.activity.mediaplay;

import android.os.Bundle;

import java.util.HashMap;

import jp.valnovel.android.ia.R;

/**
 * The tracks of the album named by the String extra "albumId".
 */
public class AblumDetailsActivity extends MusicListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(R.string.music_album_detail_title);
		HashMap<String, String> params = new HashMap<String, String>();
		// The extra is sent as album_id; AblumListActivity puts it in the intent when a row is
		// tapped.
		params.put("album_id", getIntent().getStringExtra("albumId"));
		getData(this, "music/album_detail", params);
	}
}
