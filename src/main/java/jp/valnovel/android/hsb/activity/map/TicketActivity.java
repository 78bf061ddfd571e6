/*
 * Lists the ticket sellers for one schedule and opens a seller's page when a row is tapped. The
 * activity reads the int "scheduleId" extra, with a default of -1, and hands it to
 * TicketFragment's constructor. The fragment requests "schedule/ticket" through DataLoader. Its
 * handler passes the reply to parseResult, which replaces dataList and notifies TicketAdapter. The
 * adapter reads dataList directly and reuses row views through ViewHolder.
 */
package jp.valnovel.android.hsb.activity.map;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.activity.BackBaseActivity;
import jp.valnovel.android.hsb.dto.Ticket;
import jp.valnovel.android.hsb.fragment.BaseFragment;
import jp.valnovel.android.hsb.response.TicketResponse;
import jp.valnovel.android.hsb.util.DataLoader;
import jp.valnovel.android.hsb.util.GsonUtils;
import jp.valnovel.android.hsb.util.MATHelper;
import jp.valnovel.android.hsb.util.TouchDismissUtil;
import jp.valnovel.android.hsb.util.WebUtils;
import jp.valnovel.android.hsb.view.DTextView;
import jp.valnovel.android.ia.R;

public class TicketActivity extends BackBaseActivity {

	private Fragment mFragment;
	private int mScheduleId = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(getString(R.string.account_ticket_title));
		mScheduleId = getIntent().getIntExtra("scheduleId", -1);
		if (mFragment == null) {
			mFragment = new TicketFragment(mScheduleId);
		}
		replaceContent(R.id.back_container, mFragment);
	}

	class TicketFragment extends BaseFragment implements View.OnClickListener {

		private View contentView;
		/**
		 * Owned by the fragment and read in place by the adapter, so every change must be followed
		 * by notifyDataSetChanged.
		 */
		private ArrayList<Ticket> dataList = new ArrayList<Ticket>();
		private ListView listView = null;
		private TicketAdapter adapter = null;
		private int scheduleId;

		public TicketFragment(int scheduleId) {
			this.scheduleId = scheduleId;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			contentView = inflater.inflate(R.layout.ticket_fragment_layout,
					container, false);
			TouchDismissUtil.dismissTouchEvent(contentView);
			initComponents();
			DataLoader dataLoader = new DataLoader(activity,
					MATConfig.URL+"schedule/ticket", handler);
			// With id 42 the query is the token string followed by "&schedule_id=42".
			dataLoader.execute(new String[] { getUserTokenInfo() + "&schedule_id=" + scheduleId});
			return contentView;
		}

		private void initComponents() {
			listView = (ListView) contentView.findViewById(R.id.ticket_lsitview);
			// Both calls remove the gap between rows.
			listView.setDivider(null);
			listView.setDividerHeight(0);
			adapter = new TicketAdapter();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The position maps straight into dataList, so the tapped row's URL is opened
					// in a browser.
					Ticket ticket = adapter.getItem(position);
					WebUtils.showBrowser(activity, ticket.getTicket_site_url());
				}
			});

		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			default:
				break;
			}
		}

		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MATConfig.MSG_SUCCESS:
					if (msg.obj != null
							&& !MATHelper.isEmpty(msg.obj.toString())) {
						parseResult(String.valueOf(msg.obj));
						inflateViewData();
					}
					break;
				default:
					break;
				}
			}
		};

		private void parseResult(String value) {
			TicketResponse res = GsonUtils.string2Obj(value,
					TicketResponse.class);
			if (res != null) {
				// Clearing first means a new reply replaces the list rather than appending to it;
				// an unparseable reply keeps the old list.
				dataList.clear();
				dataList.addAll(res.getTicket());
				adapter.notifyDataSetChanged();
			}
		}

		private void inflateViewData() {
			
		}

		private class TicketAdapter extends BaseAdapter {

			private LayoutInflater mLayoutInflater = null;

			public TicketAdapter() {
				mLayoutInflater = LayoutInflater.from(activity);
			}

			@Override
			public int getCount() {
				return dataList.size();
			}

			@Override
			public Ticket getItem(int position) {
				return dataList.get(position);
			}

			@Override
			public long getItemId(int position) {
				// Rows have no stable id, so the position serves as one.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				View itemView = convertView;
				// A new row is inflated only when no recycled view is offered; the holder stored
				// as its tag saves later findViewById calls.
				if(convertView == null){
					holder = new ViewHolder();
					itemView = mLayoutInflater.inflate(
							R.layout.ticket_item_layout, null, false);
					holder.ticketIcon = (ImageView) itemView.findViewById(R.id.ticket_item_icon);
					holder.titleTv = (DTextView ) itemView.findViewById(R.id.ticket_item_name);
					itemView.setTag(holder);
				}else{
					holder = (ViewHolder) itemView.getTag();
				}
				Ticket ticket = dataList.get(position);
				if (ticket != null) {
					// Type "1" gets the special icon, and an empty or any other type gets the
					// generic one.
					if (!TextUtils.isEmpty(ticket.getType()) && Integer.parseInt(ticket.getType()) == 1) {
						holder.ticketIcon.setImageResource(R.drawable.ticket_peatix_icon);
					} else {
						holder.ticketIcon.setImageResource(R.drawable.ticket_icon);
					}
					holder.titleTv.setText(ticket.getTicket_site_name());
				}
				return itemView;
			}

		}
	}

	/**
	 * Declared static in the activity so it holds no outer reference; it caches the two row views.
	 */
	static class ViewHolder{
		ImageView ticketIcon;
		DTextView titleTv;
	}
}
