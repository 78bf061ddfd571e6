/*
 * List from MATConfig.SNS_TOP whose rows open their links outside the app.
 */
package jp.valnovel.android.hsb.fragment.sns;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.dto.ListItem;
import jp.valnovel.android.hsb.fragment.ItemListFragment;
import jp.valnovel.android.hsb.util.WebUtils;
import jp.valnovel.android.ia.R;

/**
 * The artist's SNS links; a row opens its URL in the browser.
 */
public class SNSFragment extends ItemListFragment {

	public SNSFragment() {
		super(R.string.sns_title, MATConfig.SNS_TOP);
	}

	@Override
	protected void open(ListItem item) {
		// The row's url, not its id, decides the page shown.
		WebUtils.showBrowser(activity, item.getUrl());
	}
}
