/*
 * Shows the radio title while it fetches the radio programme, then hands the whole track list to
 * the player starting at the first track, and closes. An empty or unparsable reply leaves the
 * screen open with nothing in it.
 */
package jp.valnovel.android.hsb.activity.mediaplay;

import android.os.Bundle;

import java.util.HashMap;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.activity.BackBaseActivity;
import jp.valnovel.android.hsb.net.ResponseListener;
import jp.valnovel.android.hsb.response.MyPlayListResponse;
import jp.valnovel.android.hsb.util.GsonUtils;
import jp.valnovel.android.hsb.util.HSBSoundPool;
import jp.valnovel.android.ia.R;

/**
 * Fetches the m-radio programme and plays it in the player screen, after the m-radio opening
 * sound; this screen then closes.
 */
public class MRadioActivity extends BackBaseActivity implements ResponseListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(R.string.music_radio_title);
		getData(this, "radio/index", new HashMap<String, String>());
	}

	@Override
	public void onResponse(String result) {
		MyPlayListResponse res = GsonUtils.string2Obj(result, MyPlayListResponse.class);
		// An empty list is skipped too, because starting at index 0 needs at least one track.
		if (res != null && res.getMusic_list() != null && !res.getMusic_list().isEmpty()) {
			// The opening sound is started just before playback is handed over.
			HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_M_RADIO_BEFORE_PLAY);
			playMusic(0, res.getMusic_list());
			// The player mode is marked as radio only after playback has been handed over.
			MATConfig.currentModel = MATConfig.M_RADIO_MODEL;
			finish();
		}
	}
}
