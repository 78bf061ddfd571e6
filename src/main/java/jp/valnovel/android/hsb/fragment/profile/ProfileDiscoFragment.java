/*
 * The discography list from MATConfig.PROFILE_TOP_DISCOGRAPHY; its rows open nothing.
 */
package jp.valnovel.android.hsb.fragment.profile;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.fragment.ItemListFragment;
import jp.valnovel.android.ia.R;

/**
 * The artist's discography list.
 */
public class ProfileDiscoFragment extends ItemListFragment {

	public ProfileDiscoFragment() {
		super(R.string.profile_disco_title, MATConfig.PROFILE_TOP_DISCOGRAPHY);
	}
}
