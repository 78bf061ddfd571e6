/*
 * Schedule list from MATConfig.SCHEDULE_TOP; a tapped row opens ScheduleDetailFragment.
 */
package jp.valnovel.android.hsb.fragment;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.dto.ListItem;
import jp.valnovel.android.ia.R;

/**
 * Schedule list; a row opens its ScheduleDetailFragment.
 */
public class ScheduleFragment extends ItemListFragment {

	public ScheduleFragment() {
		super(R.string.schedule_title, MATConfig.SCHEDULE_TOP);
	}

	@Override
	protected void open(ListItem item) {
		// The row's id goes under "scheduleId", not under the "id" key the news and blog lists
		// use.
		openDetail(new ScheduleDetailFragment(), "scheduleId", item.getId());
	}
}
