/*
 * Base for the music list screens. onCreate inflates the list layout into the back container and
 * binds one adapter, which asks getRowCount, getRowTitle and getRowImage for every row, so a
 * subclass can show other data by overriding those three and onResponse. By default the rows come
 * from tracks, which onResponse replaces when a reply parses, and a tap hands the list and
 * position to playMusic.
 */
package jp.valnovel.android.hsb.activity.mediaplay;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import jp.valnovel.android.hsb.activity.BackBaseActivity;
import jp.valnovel.android.hsb.dto.Track;
import jp.valnovel.android.hsb.net.ResponseListener;
import jp.valnovel.android.hsb.response.MyPlayListResponse;
import jp.valnovel.android.hsb.util.GsonUtils;
import jp.valnovel.android.hsb.util.ImageLoadUtil;
import jp.valnovel.android.hsb.view.DTextView;
import jp.valnovel.android.ia.R;

/**
 * A list of tracks (image and title) filled from a reply holding music_list; a tap plays the list
 * from that row. Subclasses make the request in onCreate.
 */
public abstract class MusicListActivity extends BackBaseActivity
		implements ResponseListener, AdapterView.OnItemClickListener {

	/**
	 * Default row source, replaced as a whole on each parsed reply.
	 */
	protected ArrayList<Track> tracks = new ArrayList<Track>();
	protected ListView listView;

	/**
	 * Created with the activity, before onCreate, so it can be set on the list view at once. It
	 * holds no data itself and reads everything through the row methods.
	 */
	protected BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return getRowCount();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read through the row methods, so no item object is exposed.
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so the id in onItemClick equals the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row keeps its inflated layout; the title and image are set every time, so
			// a reused row never shows old data.
			if (v == null) {
				v = getLayoutInflater().inflate(R.layout.list_item_layout, parent, false);
			}
			((DTextView) v.findViewById(R.id.list_item_title)).setText(getRowTitle(position));
			// Loads the row's picture into its image view with the shared display options.
			ImageLoader.getInstance().displayImage(getRowImage(position),
					(ImageView) v.findViewById(R.id.list_item_image), ImageLoadUtil.mDisplayOptions);
			return v;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come after super.onCreate, so that back_container exists to receive the
		// layout.
		getLayoutInflater().inflate(R.layout.music_list_layout,
				(ViewGroup) findViewById(R.id.back_container));
		listView = (ListView) findViewById(R.id.music_list_view);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	protected int getRowCount() {
		return tracks.size();
	}

	protected String getRowTitle(int position) {
		return tracks.get(position).getMusic_title();
	}

	protected String getRowImage(int position) {
		return tracks.get(position).getMusic_image();
	}

	@Override
	public void onResponse(String result) {
		MyPlayListResponse res = GsonUtils.string2Obj(result, MyPlayListResponse.class);
		// A reply that does not parse, or has no music_list, keeps the rows already shown; an
		// empty list clears them.
		if (res != null && res.getMusic_list() != null) {
			tracks.clear();
			tracks.addAll(res.getMusic_list());
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The player gets every row, with the tapped one as the start.
		playMusic(position, tracks);
	}
}
