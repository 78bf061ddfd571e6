/*
 * Returns a fixed R.drawable id per music menu slot and keeps no state: "_green" variants for the
 * four list icons and the live list icon, a green arrow for items, and the backgrounds
 * music_menu_bg and music_top_item_bg that most other skins share.
 */
package jp.valnovel.android.hsb.musicmenuskin;

import jp.valnovel.android.ia.R;

public class GreenMenuSkinFactory implements MusicMenuSkinFactoryInterface {

	@Override
	public int getMenuMusicIcon() {
		return R.drawable.musiclistbutton_green;
	}

	@Override
	public int getMenuOffVocalListIcon() {
		return R.drawable.offvocallistbutton_green;
	}

	@Override
	public int getMenuLiveRecordingIcon() {
		return R.drawable.liverecordinglist_green;
	}

	@Override
	public int getMenuLiveSetIcon() {
		return R.drawable.livesetlist_green;
	}

	@Override
	public int getMenuBg() {
		return R.drawable.music_menu_bg;
	}

	@Override
	public int getItemBg() {
		return R.drawable.music_top_item_bg;
	}

	@Override
	public int getItemArrow() {
		return R.drawable.green_music_top_item_arrow;
	}

    @Override
    public int getMenuLiveListIcon() {
        return R.drawable.livelist_green;
    }

}
