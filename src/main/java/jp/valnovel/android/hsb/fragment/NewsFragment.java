/*
 * News list from MATConfig.NEWS_TOP; a tapped row opens NewsDetailFragment for its id.
 */
package jp.valnovel.android.hsb.fragment;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.dto.ListItem;
import jp.valnovel.android.ia.R;

/**
 * News list; a row opens its NewsDetailFragment.
 */
public class NewsFragment extends ItemListFragment {

	public NewsFragment() {
		super(R.string.news_title, MATConfig.NEWS_TOP);
	}

	@Override
	protected void open(ListItem item) {
		// "id" is the key NewsDetailFragment reads in onCreate.
		openDetail(new NewsDetailFragment(), "id", item.getId());
	}
}
