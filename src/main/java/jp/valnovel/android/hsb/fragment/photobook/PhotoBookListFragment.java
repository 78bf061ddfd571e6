/*
 * Loads the artist's photobooks a page at a time and shows them as rows in a pull-to-refresh list;
 * tapping a piece opens that photobook's detail screen. Each request goes through a DataLoader,
 * which hands its result to the handler. The handler ends the refresh state and passes the text to
 * parseResult. refresh_type is set just before each request and tells parseResult whether to
 * replace the held data or append to it. Received pieces pile up in dataList, and
 * PhotoBookTemplates.addData turns them into the PhotoBookItem rows in itemList that the adapter
 * draws.
 */
package jp.valnovel.android.hsb.fragment.photobook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.activity.BaseActivity;
import jp.valnovel.android.hsb.activity.MainActivity;
import jp.valnovel.android.hsb.dto.PhotoBookItemPiece;
import jp.valnovel.android.hsb.fragment.BaseFragment;
import jp.valnovel.android.hsb.response.PhotoBookResponse;
import jp.valnovel.android.hsb.util.DataLoader;
import jp.valnovel.android.hsb.util.GsonUtils;
import jp.valnovel.android.hsb.util.MATHelper;
import jp.valnovel.android.ia.R;

public class PhotoBookListFragment extends BaseFragment
{

	BaseActivity mActivity = null;

	View mContextView = null;
	ListView mPhotoBookList = null;
	ArrayList<PhotoBookItemPiece> dataList = new ArrayList<PhotoBookItemPiece>();
	List<PhotoBookItem> itemList = new ArrayList<PhotoBookItem>();
	LayoutInflater mLayoutInflater = null;

	/**
	 * Caches the row's PhotoBookListItemView so that a recycled row skips findViewById.
	 */
	static class Holder
	{
		PhotoBookListItemView photoView;
	}

	PhotoBookListAdapter photoBookListAdapter = null;

	private PullToRefreshListView pullView;
	/**
	 * Either REFRESH_PULLDOWN, which clears before adding, or REFRESH_PULLUP, which appends. It is
	 * written before every sendRequest.
	 */
	private int refresh_type;

	/**
	 * Allows one request at a time. It is set in sendRequest and cleared in the handler for any
	 * message, success or not.
	 */
	private boolean isRefreshing = false;

	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Runs for every message, so the pull indicator stops even when the load fails.
			pullView.onRefreshComplete();
			isRefreshing = false;
			// 2000: request completed
			if (msg.what == MATConfig.MSG_SUCCESS && msg.obj != null && !MATHelper.isEmpty(msg.obj.toString()))
			{
				parseResult(msg.obj.toString());
			}
		}
	};

	public void onCreate(Bundle savedInstanceState)
	{ 
		super.onCreate(savedInstanceState);
		mActivity = (BaseActivity) getActivity();
		title_res_id = R.string.photo_book_title;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mLayoutInflater = LayoutInflater.from(mActivity);
		mContextView = mLayoutInflater.inflate(R.layout.photobook_fragment_layout, null, false);

		init();

		// Loads only when nothing is held yet, so a view recreated on return from the back stack
		// keeps its items. REFRESH_PULLUP appends onto the empty lists.
		if (itemList.isEmpty())
		{
			refresh_type = MATConfig.REFRESH_PULLUP;
			sendRequest(getUserTokenInfo() + "&artist_id=" + MATConfig.ARTIST_ID + "&offset=0&limit=" + PhotoBookTemplates.getPhotoNumForTemplates(0));
		}
		return mContextView;
	}

	private void init()
	{
		pullView = (PullToRefreshListView) mContextView.findViewById(R.id.photobook_list);
		// Only the end of the list can be pulled, which loads the next page.
		pullView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				refresh_type = MATConfig.REFRESH_PULLDOWN;
				// Starts again from offset 0 with the first row's photo count as the limit.
				// parseResult then clears both lists.
				sendRequest(getUserTokenInfo() + "&artist_id=" + MATConfig.ARTIST_ID + "&offset=0&limit=" + PhotoBookTemplates.getPhotoNumForTemplates(0));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				refresh_type = MATConfig.REFRESH_PULLUP;
				// The offset is the number of photos already placed in rows, and the limit is the
				// photo count for the next row's template. With two rows holding 3 and 4 photos,
				// the offset is 7 and the limit is getPhotoNumForTemplates(2).
				sendRequest(getUserTokenInfo() + "&artist_id=" + MATConfig.ARTIST_ID + "&offset=" + getItemListPhotoNum() + "&limit="
						+ PhotoBookTemplates.getPhotoNumForTemplates(itemList.size()));
			}

		});

		mPhotoBookList = pullView.getRefreshableView();
		photoBookListAdapter = new PhotoBookListAdapter();
		mPhotoBookList.setAdapter(photoBookListAdapter);
		mPhotoBookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	/**
	 * Adds up photoNum over every row. With no rows it returns 0.
	 */
	private int getItemListPhotoNum()
	{
		int photoNum = 0;
		for (PhotoBookItem photoBookItem : itemList)
		{
			photoNum += photoBookItem.photoNum;
		}
		return photoNum;
	}

	private void sendRequest(String params)
	{
		// Drops this call while a load is running; refresh_type has already been changed by the
		// caller.
		if (isRefreshing)
		{
			return;
		}
		isRefreshing = true;

		DataLoader dataLoader = new DataLoader(activity, MATConfig.PHOTOBOOK_TOP, handler);
		dataLoader.execute(params);
	}

	private void parseResult(String result)
	{
		if (result != null)
		{
			PhotoBookResponse res = GsonUtils.string2Obj(result, PhotoBookResponse.class);
			// Only status "0200" is used; any other answer leaves the lists and the screen as they
			// were.
			if (res != null && "0200".equals(res.getStatus()))
			{
				if (refresh_type == MATConfig.REFRESH_PULLDOWN)
				{
					dataList.clear();
					itemList.clear();
				}
				dataList.addAll(res.getPhotoBookItemPiece_list());
				// An answer with no pieces means the server has no more.
				if (res.getPhotoBookItemPiece_list().size() != 0)
				{ 
					// Both lists are handed to PhotoBookTemplates, which builds the new rows from
					// the held pieces.
					PhotoBookTemplates.addData(itemList, dataList);
					photoBookListAdapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(mActivity, "No More", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private class PhotoBookListAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return itemList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			Holder holder;
			if (convertView == null)
			{
				holder = new Holder();
				convertView = mLayoutInflater.inflate(R.layout.photobook_top_item_layout, null, false);
				holder.photoView = (PhotoBookListItemView) convertView.findViewById(R.id.photo_item_view);
				holder.photoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				convertView.setTag(holder);
			}
			else
			{
				holder = (Holder) convertView.getTag();
			}

			// Sets the aspect ratio of the row's template, then adds the view of each non-null
			// piece at its slot index i.
			for (int i = 0; i < itemList.get(position).photoNum; i++)
			{
				holder.photoView.setAspectRatio(itemList.get(position).aspectRatio);
				if (itemList.get(position).pieces[i] != null)
				{
					holder.photoView.addView(itemList.get(position).pieces[i], i);
				}
			}
			holder.photoView.setOnItemClick(listener);
			return convertView;
		}
	}

	/**
	 * Reads the photobook id from the tapped piece button and opens PhotoBookDetailFragment with
	 * that id under "photobook_id".
	 */
	protected View.OnClickListener listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int photobook_id = ((PhotoBookListItemButton)v).getPiece().getPhotobook_id();
			PhotoBookDetailFragment fragment = new PhotoBookDetailFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("photobook_id", photobook_id);
			fragment.setArguments(bundle);
			((MainActivity)activity).replace(fragment);
		}
	};

}
