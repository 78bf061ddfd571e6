/*
 * Shows the store list in the back container. A tap opens the item's url in the browser and sends
 * a visit record with the user token and the store id, without waiting for any reply.
 */
package jp.valnovel.android.hsb.activity;

import android.os.Bundle;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.dto.ListItem;
import jp.valnovel.android.hsb.fragment.ItemListFragment;
import jp.valnovel.android.hsb.util.DataLoader;
import jp.valnovel.android.hsb.util.WebUtils;
import jp.valnovel.android.ia.R;

/**
 * Lists the store items; a tap opens the item's page in the browser and records the visit.
 */
public class StoreActivity extends BackBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(R.string.store_title);
		replaceContent(R.id.back_container, new StoreFragment());
	}

	/**
	 * Public and static with a no-argument constructor, so the system can recreate the fragment
	 * after a state restore.
	 */
	public static class StoreFragment extends ItemListFragment {

		public StoreFragment() {
			super(R.string.store_title, MATConfig.STORE_TOP);
		}

		@Override
		protected void open(ListItem item) {
			// The browser opens first, before the visit record is sent. The query is the user
			// token info followed by the store id, for example ...&store_id=12 for item 12.
			WebUtils.showBrowser(activity, item.getUrl());
			// The reply is not needed, so no handler.
			new DataLoader(activity, MATConfig.STORE_ACCESS_HISTORY, null)
					.execute(getUserTokenInfo() + "&store_id=" + item.getId());
		}
	}
}
