/*
 * Shows the ticket sites for one schedule as a list. onCreateView inflates the layout and builds
 * the list and its adapter, then starts a DataLoader request to schedule/ticket. Its reply comes
 * back to the handler, where parseResult turns it into Ticket objects in dataList and tells the
 * adapter to redraw. The adapter reads the same dataList directly, so the list must only change
 * through parseResult. Tapping a row opens that site's URL in a browser and posts an access record
 * whose reply is ignored.
 */
package jp.valnovel.android.hsb.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.dto.Ticket;
import jp.valnovel.android.hsb.net.ResponseListener;
import jp.valnovel.android.hsb.response.TicketResponse;
import jp.valnovel.android.hsb.util.DataLoader;
import jp.valnovel.android.hsb.util.GsonUtils;
import jp.valnovel.android.hsb.util.MATHelper;
import jp.valnovel.android.hsb.util.TouchDismissUtil;
import jp.valnovel.android.hsb.util.WebUtils;
import jp.valnovel.android.hsb.view.DTextView;
import jp.valnovel.android.ia.R;

public class TicketFragment extends BaseFragment implements
		android.view.View.OnClickListener {

	private View contentView;
	// 存放List数据
	private ArrayList<Ticket> dataList = new ArrayList<Ticket>();
	private ListView listView = null;
	private TicketAdapter adapter = null;
	private int scheduleId = 0;

	/**
	 * The schedule id is sent as the schedule_id query parameter when the list is loaded.
	 */
	public TicketFragment(int scheduleId) {
		super();
		this.scheduleId = scheduleId;
	}

	/**
	 * Only MSG_SUCCESS messages with a non-empty body are handled; any other message is ignored,
	 * so a failed load leaves the list empty.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MATConfig.MSG_SUCCESS) {

				if (msg.obj != null && !MATHelper.isEmpty(msg.obj.toString())) {
					parseResult(String.valueOf(msg.obj));
					inflateViewData();
				}

			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title_res_id = R.string.account_ticket_title;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		contentView = inflater.inflate(R.layout.ticket_fragment_layout,
				container, false);
		TouchDismissUtil.dismissTouchEvent(contentView);

		initComponents();
		DataLoader dataLoader = new DataLoader(activity, MATConfig.URL
				+ "schedule/ticket", handler);
		// The query is the token string with the schedule appended, e.g. schedule 12 gives "<token
		// info>&schedule_id=12".
		dataLoader.execute(getUserTokenInfo() + "&schedule_id=" + scheduleId);
		return contentView;
	}

	private void initComponents() {
		listView = (ListView) contentView.findViewById(R.id.ticket_lsitview);
		// The list draws no dividers of its own; each row has its own bottom line, which getView
		// hides on the last row.
		listView.setDivider(null);
		listView.setDividerHeight(0);

		adapter = new TicketAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Ticket ticket = adapter.getItem(position);
				WebUtils.showBrowser(activity, ticket.getTicket_site_url());

				// The access record is posted after the browser is opened, and its listener does
				// nothing, so a failed post is not noticed.
				addHistory(ticket.getTicket_site_id());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}

	}

	private void addHistory(int ticketSiteId) {
		ResponseListener listener = new ResponseListener() {

			@Override
			public void onResponse(String val) {
				// DO NOTHING
			}
		};

		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("ticket_site_id", String.valueOf(ticketSiteId));

		activity.getData(listener, "schedule/access_ticket_site", parameters);
	}

	/**
	 * A reply that Gson cannot parse gives null and keeps the current list. A parsed reply
	 * replaces the whole list rather than adding to it.
	 */
	private void parseResult(String value) {
		TicketResponse res = GsonUtils.string2Obj(value, TicketResponse.class);
		if (res != null) {
			dataList.clear();
			dataList.addAll(res.getTicket());
			adapter.notifyDataSetChanged();
		}
	}

	private void inflateViewData() {

	}

	/**
	 * Row positions index dataList directly, and getItemId returns the position itself.
	 */
	private class TicketAdapter extends BaseAdapter {

		private LayoutInflater mLayoutInflater = null;

		public TicketAdapter() {
			this.mLayoutInflater = LayoutInflater.from(activity);
		}

		// 返回列表长度
		@Override
		public int getCount() {
			return dataList.size();
		}

		// 根据position返回相应的对象
		@Override
		public Ticket getItem(int position) {
			return dataList.get(position);
		}

		// record view's id
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = convertView;
			ViewHolder holder = null;
			// A row is inflated and its child views looked up only once; the holder is kept in the
			// view's tag and reused when the row is recycled.
			if (convertView == null) {
				holder = new ViewHolder();
				itemView = mLayoutInflater.inflate(R.layout.ticket_item_layout,
						null, false);

				holder.ticketIcon = (ImageView) itemView
						.findViewById(R.id.ticket_item_icon);
				holder.titleTv = (DTextView) itemView
						.findViewById(R.id.ticket_item_name);
				holder.lineView = itemView.findViewById(R.id.ticket_item_bt_line);
				itemView.setTag(holder);
			} else {
				holder = (ViewHolder) itemView.getTag();
			}

			Ticket ticket = dataList.get(position);

			if (ticket != null) {
				// A ticket type of "1" selects the alternate icon; an empty or any other type
				// selects the default icon.
				if (!TextUtils.isEmpty(ticket.getType())
						&& Integer.parseInt(ticket.getType()) == 1) {
					holder.ticketIcon
							.setImageResource(R.drawable.ticket_peatix_icon);
				} else {
					holder.ticketIcon.setImageResource(R.drawable.ticket_icon);
				}
				holder.titleTv.setText(ticket.getTicket_site_name());
			}

			// The line has to be set back to VISIBLE in the else branch, because a recycled view
			// may have been the last row before. For example, with 3 items only position 2 hides
			// its line.
			if (position == (getCount() - 1)) {
				holder.lineView.setVisibility(View.GONE);
			} else {
				holder.lineView.setVisibility(View.VISIBLE);
			}

			return itemView;
		}

	}

	/**
	 * Holds a row's child views so getView does not look them up again on every bind.
	 */
	static class ViewHolder {
		ImageView ticketIcon;
		DTextView titleTv;
		View lineView;
	}
}
