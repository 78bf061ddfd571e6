/*
 * Reuses the MusicListActivity list but fills its rows with albums: the row methods and onResponse
 * are overridden to read the albums list instead of tracks. The menu button shows a
 * MusicTopListView styled by the current player color. Its choice comes back through sendMessage,
 * which either opens the playlist screen or reloads the list with that type. A load replaces the
 * rows only when the reply parses.
 */
package jp.valnovel.android.hsb.activity.mediaplay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.Messageable;
import jp.valnovel.android.hsb.musicmenuskin.BlackMenuSkinFactory;
import jp.valnovel.android.hsb.musicmenuskin.BlueMenuSkinFactory;
import jp.valnovel.android.hsb.musicmenuskin.GreenMenuSkinFactory;
import jp.valnovel.android.hsb.musicmenuskin.MusicMenuSkinFactoryInterface;
import jp.valnovel.android.hsb.musicmenuskin.OrangeMenuSkinFactory;
import jp.valnovel.android.hsb.musicmenuskin.PinkMenuSkinFactory;
import jp.valnovel.android.hsb.musicmenuskin.PurpleMenuSkinFactory;
import jp.valnovel.android.hsb.musicmenuskin.WhiteMenuSkinFactory;
import jp.valnovel.android.hsb.musicmenuskin.YellowMenuSkinFactory;
import jp.valnovel.android.hsb.response.AlbumListResponse;
import jp.valnovel.android.hsb.skinfactory.PlayerSkinFactory;
import jp.valnovel.android.hsb.util.GsonUtils;
import jp.valnovel.android.hsb.view.MusicTopListView;
import jp.valnovel.android.hsb.view.MusicTopListWindow;
import jp.valnovel.android.ia.R;

/**
 * The albums of one list (MATConfig.MUSIC_LIST at first). The menu picks another list, or opens
 * the user's playlist; a row opens the album.
 */
public class AblumListActivity extends MusicListActivity implements Messageable {

	/**
	 * Row source for the adapter in place of the inherited tracks list, which this screen never
	 * fills.
	 */
	private ArrayList<AlbumListResponse.Album> albums = new ArrayList<AlbumListResponse.Album>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(R.string.music_album_list_title);
		// Only this screen makes the shared menu view visible.
		final View menu = findViewById(R.id.music_list_menu);
		menu.setVisibility(View.VISIBLE);
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The skin is chosen on each tap, so a color change made since the last tap shows
				// at once.
				MusicMenuSkinFactoryInterface skin = getMenuSkin();
				MusicTopListView listView = new MusicTopListView(AblumListActivity.this,
						AblumListActivity.this, skin.getItemArrow(), skin.getItemBg());
				listView.setBackgroundResource(skin.getMenuBg());
				// The popup is anchored to the menu view itself.
				MusicTopListWindow.showPopupWindow(menu, listView);
			}
		});
		loadList(MATConfig.MUSIC_LIST);
	}

	/**
	 * Maps the current player color to its menu skin; any value without a case here gets the blue
	 * skin.
	 */
	private static MusicMenuSkinFactoryInterface getMenuSkin() {
		switch (PlayerSkinFactory.currentColor) {
		case BLACK:
			return new BlackMenuSkinFactory();
		case GREEN:
			return new GreenMenuSkinFactory();
		case ORANGE:
			return new OrangeMenuSkinFactory();
		case PINK:
			return new PinkMenuSkinFactory();
		case PURPLE:
			return new PurpleMenuSkinFactory();
		case WHITE:
			return new WhiteMenuSkinFactory();
		case YELLOW:
			return new YellowMenuSkinFactory();
		default:
			return new BlueMenuSkinFactory();
		}
	}

	private void loadList(int listType) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The list type is sent as a decimal string, so a type of 3 goes out as list_type=3.
		params.put("list_type", String.valueOf(listType));
		// The reply arrives in onResponse, which replaces the albums when it parses.
		getData(this, "music/album_list", params);
	}

	/**
	 * what is a menu position, MATConfig.MYPLAY_LIST to MATConfig.DEMO.
	 */
	@Override
	public void sendMessage(int what) {
		// The playlist value opens a separate screen and leaves this list as it is; every other
		// value is loaded as a list type.
		if (what == MATConfig.MYPLAY_LIST) {
			startActivity(new Intent(this, MyPlayListActivity.class));
		} else {
			loadList(what);
		}
	}

	@Override
	protected int getRowCount() {
		return albums.size();
	}

	@Override
	protected String getRowTitle(int position) {
		return albums.get(position).getAlbum_title();
	}

	@Override
	protected String getRowImage(int position) {
		return albums.get(position).getAlbum_image();
	}

	@Override
	public void onResponse(String result) {
		AlbumListResponse res = GsonUtils.string2Obj(result, AlbumListResponse.class);
		// A reply that does not parse, or has no album_list, leaves the current rows on screen.
		if (res != null && res.getAlbum_list() != null) {
			// Clearing before adding replaces the rows rather than appending, so switching lists
			// never mixes albums.
			albums.clear();
			albums.addAll(res.getAlbum_list());
			// The adapter counts rows through getRowCount, so it has to be told after the list
			// changes.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, AblumDetailsActivity.class);
		// The album id goes under the extra key that AblumDetailsActivity reads.
		intent.putExtra("albumId", albums.get(position).getAlbum_id());
		startActivity(intent);
	}
}
