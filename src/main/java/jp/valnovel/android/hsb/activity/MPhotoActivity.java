/*
 * Opens the photo frame list under the back header, reusing the generic item list fragment with
 * the photo frame top endpoint.
 */
package jp.valnovel.android.hsb.activity;

import android.os.Bundle;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.fragment.ItemListFragment;
import jp.valnovel.android.ia.R;

/**
 * Lists the photo frames.
 */
public class MPhotoActivity extends BackBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(R.string.mphoto_title);
		// The fragment gets the title and MATConfig.M_PHOTO_TOP, the same pair StoreFragment
		// passes with its own endpoint.
		replaceContent(R.id.back_container, new ItemListFragment(R.string.mphoto_title,
				MATConfig.M_PHOTO_TOP));
	}
}
