/*
 * Popup content that lists five fixed music category titles in a ListView. It inflates
 * musictop_fragment_layout, adds it to itself, and sets an adapter that themes each row with the
 * given background, the arrow image and the theme text colour. Tapping a row plays a click sound,
 * passes the row position to the Messageable and dismisses the MusicTopListWindow popup. The
 * receiver therefore gets positions 0 to 4 in the order of the titles array.
 */
package jp.valnovel.android.hsb.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import jp.valnovel.android.hsb.Messageable;
import jp.valnovel.android.hsb.util.HSBSoundPool;
import jp.valnovel.android.hsb.util.ThemeHelper;
import jp.valnovel.android.ia.R;

public class MusicTopListView extends BasePopupView{
	
	private LayoutInflater mLayoutInflater = null;
	private View view;
	private Messageable message;
	private int arrowId, itemBg;
	private ListView listView;
	private MRadioAdapter radioAdapter;
	
	public MusicTopListView(Context context, Messageable message, int arrowId, int itemBg) {
		super(context);
		this.message = message;
		this.arrowId = arrowId;
		this.itemBg = itemBg;
		mLayoutInflater = LayoutInflater.from(context);
		initInstance(context);
	}
	
	private void initInstance(Context context) {
		view = mLayoutInflater.inflate(R.layout.musictop_fragment_layout, null);
		// The layout must be inflated before init, because init looks up the list inside it.
		init();
		addView(view);
	}
	
	private void init() {
		listView = (ListView) view.findViewById(R.id.musictop_lsitview);
		radioAdapter = new MRadioAdapter();
		listView.setAdapter(radioAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_CLICK_PLAYLIST_BUTTON);
				// The position is the index into titles; for example, 2 means "Live List".
				message.sendMessage(position);
				MusicTopListWindow.dismissPopupWindow();
			}
		});
	}
	
	@Override
	protected void cleanViews() {
		
	}
	
	private class MRadioAdapter extends BaseAdapter{

		String[] titles = new String[]{"My Playlist", "Music List", "Live List", "Off Vocal List", "Demo"};
		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Object getItem(int pos) {
			// Rows are identified only by position, which getItemId returns unchanged.
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View v=null;
			ViewHolder holder = null;
			// A new row is themed once, when it is inflated; a recycled row keeps its background,
			// arrow and colour and only gets new text.
			if(convertView==null){
				holder = new ViewHolder();
				v = mLayoutInflater.inflate(R.layout.musictop_item_layout, null, false);
				v.findViewById(R.id.mradio_item_layout).setBackgroundResource(itemBg);
				holder.titleTv = (DTextView) v.findViewById(R.id.musictop_item_title);
				holder.titleTv.setTextColor(ThemeHelper.getInstance().getThemeColor());
				holder.arrowIv = (ImageView) v.findViewById(R.id.mradio_item_arrow);
				holder.arrowIv.setImageResource(arrowId);
				v.setTag(holder);
			}else{
				v = convertView;
				holder = (ViewHolder) v.getTag();
			}
			holder.titleTv.setText(titles[pos]);
			return v;
		}
		
	}
	
	/**
	 * Holds a row's views so that recycled rows skip findViewById.
	 */
	static class ViewHolder{
		DTextView titleTv;
		ImageView arrowIv;
	}
}
