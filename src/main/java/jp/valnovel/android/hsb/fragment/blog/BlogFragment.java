/*
 * Blog list from MATConfig.BLOG_TOP; a tapped row opens BlogDetailFragment for its id.
 */
package jp.valnovel.android.hsb.fragment.blog;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.dto.ListItem;
import jp.valnovel.android.hsb.fragment.ItemListFragment;
import jp.valnovel.android.ia.R;

/**
 * Blog list; a row opens its BlogDetailFragment.
 */
public class BlogFragment extends ItemListFragment {

	public BlogFragment() {
		super(R.string.blog_title, MATConfig.BLOG_TOP);
	}

	@Override
	protected void open(ListItem item) {
		// The row's id goes under the "id" key, as in the news list.
		openDetail(new BlogDetailFragment(), "id", item.getId());
	}
}
