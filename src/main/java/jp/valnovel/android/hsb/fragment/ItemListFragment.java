/*
 * Loads a list from the server and shows it. The constructor stores the title and URL, and
 * onCreateView builds the list view and adapter and starts a DataLoader for that URL. When the
 * answer arrives, the handler parses it as a ListResponse, replaces dataList and tells the adapter
 * to redraw. A tapped row goes to open, which subclasses override; those that show a detail screen
 * call openDetail. dataList is the one store shared by the handler, the adapter and the click
 * handling, so all three always see the same rows.
 */
package jp.valnovel.android.hsb.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.activity.MainActivity;
import jp.valnovel.android.hsb.dto.ListItem;
import jp.valnovel.android.hsb.response.ListResponse;
import jp.valnovel.android.hsb.util.DataLoader;
import jp.valnovel.android.hsb.util.GsonUtils;
import jp.valnovel.android.hsb.util.ImageLoadUtil;
import jp.valnovel.android.hsb.util.TouchDismissUtil;
import jp.valnovel.android.ia.R;

/**
 * Loads the items of one URL and lists them, each row with its title, date, image and, where the
 * answer has one, its text. Subclasses
 * give the title and URL and say in open what a tapped row opens.
 */
public class ItemListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private String url;
	/**
	 * Backs the adapter. Each successful load refills it in place, so the adapter keeps the same
	 * list object.
	 */
	private ArrayList<ListItem> dataList = new ArrayList<ListItem>();
	private ItemAdapter adapter;

	public ItemListFragment(int titleResId, String url) {
		title_res_id = titleResId;
		this.url = url;
	}

	/**
	 * A Handler made without a Looper binds to the thread that builds the fragment, so
	 * DataLoader's result is handled there. Messages other than MSG_SUCCESS leave the list as it
	 * was.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MATConfig.MSG_SUCCESS) {
				ListResponse res = GsonUtils.string2Obj(String.valueOf(msg.obj), ListResponse.class);
				// Clearing before addAll replaces the old rows instead of appending, so a reload
				// shows only the new answer.
				dataList.clear();
				dataList.addAll(res.getList());
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.item_list_layout, container, false);
		TouchDismissUtil.dismissTouchEvent(contentView);
		ListView listView = (ListView) contentView.findViewById(R.id.item_list);
		// The adapter must exist before the loader starts, because the handler calls
		// notifyDataSetChanged on it when the answer comes.
		adapter = new ItemAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Each new view, such as the one built on returning from a detail screen, loads the list
		// again.
		new DataLoader(activity, url, handler).execute(getUserTokenInfo());
		return contentView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes dataList directly, since no header rows are added to the list view.
		open(dataList.get(position));
	}

	/**
	 * Does nothing here; lists whose rows lead somewhere override it.
	 */
	protected void open(ListItem item) {
	}

	/**
	 * Shows fragment in MainActivity with the int argument key = value.
	 */
	protected void openDetail(Fragment fragment, String key, int value) {
		// The arguments are set before replace so the detail fragment can read them in its
		// onCreate, as NewsDetailFragment does with "id".
		Bundle args = new Bundle();
		args.putInt(key, value);
		fragment.setArguments(args);
		((MainActivity) activity).replace(fragment);
	}

	private class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public ListItem getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions; rows carry no stable id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_layout,
						parent, false);
			}
			ListItem item = dataList.get(position);
			((TextView) convertView.findViewById(R.id.list_item_title)).setText(item.getTitle());
			((TextView) convertView.findViewById(R.id.list_item_date)).setText(item.getDate());
			TextView description = (TextView) convertView.findViewById(R.id.list_item_description);
			description.setText(item.getDescription());
			// Only a null description hides the text view. An empty string still leaves the view
			// shown.
			description.setVisibility(item.getDescription() == null ? View.GONE : View.VISIBLE);
			ImageView image = (ImageView) convertView.findViewById(R.id.list_item_image);
			// Rows are recycled, so the image slot is shown or hidden on every call.
			image.setVisibility(item.getImage_url() == null ? View.GONE : View.VISIBLE);
			imageLoader.displayImage(item.getImage_url(), image, ImageLoadUtil.mDisplayOptions);
			return convertView;
		}
	}
}
