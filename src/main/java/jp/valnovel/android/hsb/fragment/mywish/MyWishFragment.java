/*
 * The list from MATConfig.MYWISH_TOP; its rows open nothing.
 */
package jp.valnovel.android.hsb.fragment.mywish;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.fragment.ItemListFragment;
import jp.valnovel.android.ia.R;

/**
 * The artist's policy list.
 */
public class MyWishFragment extends ItemListFragment {

	public MyWishFragment() {
		super(R.string.mywish_title, MATConfig.MYWISH_TOP);
	}
}
