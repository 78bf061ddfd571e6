/*
 * Gives VideoViewActivity the address of the page to load, built from the launching intent.
 */
package jp.valnovel.android.hsb.video;

import jp.valnovel.android.hsb.activity.VideoViewActivity;

/**
 * Plays a cloud video: the "video_id" extra (a String) is shown in the YouTube embed player.
 */
public class WebViewPlayerActivity extends VideoViewActivity {

	@Override
	protected String getUrl() {
		// A missing extra turns into the text "null" at the end of the address.
		return "https://www.youtube.com/embed/" + getIntent().getStringExtra("video_id");
	}
}
