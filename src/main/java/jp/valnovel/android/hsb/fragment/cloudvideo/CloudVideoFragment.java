/*
 * Cloud video list from MATConfig.CLOUDVIDEO_TOP. A tapped row starts WebViewPlayerActivity
 * instead of opening a fragment.
 */
package jp.valnovel.android.hsb.fragment.cloudvideo;

import android.content.Intent;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.dto.ListItem;
import jp.valnovel.android.hsb.fragment.ItemListFragment;
import jp.valnovel.android.hsb.video.WebViewPlayerActivity;
import jp.valnovel.android.ia.R;

/**
 * Cloud video list; a row plays its video in WebViewPlayerActivity.
 */
public class CloudVideoFragment extends ItemListFragment {

	public CloudVideoFragment() {
		super(R.string.cloudvideo_title, MATConfig.CLOUDVIDEO_TOP);
	}

	@Override
	protected void open(ListItem item) {
		Intent intent = new Intent(activity, WebViewPlayerActivity.class);
		// The id travels as a String extra named video_id, e.g. id 7 becomes "7".
		intent.putExtra("video_id", String.valueOf(item.getId()));
		startActivity(intent);
	}
}
