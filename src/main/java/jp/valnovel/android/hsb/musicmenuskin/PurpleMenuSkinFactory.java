/*
 * Answers each MusicMenuSkinFactoryInterface query with a hard-coded R.drawable id: the "_purple"
 * list and live list icons, purple_music_top_item_arrow for list items, and the background pair
 * music_menu_bg and music_top_item_bg. Nothing is computed or stored, so results never vary.
 */
package jp.valnovel.android.hsb.musicmenuskin;

import jp.valnovel.android.ia.R;

public class PurpleMenuSkinFactory implements MusicMenuSkinFactoryInterface {

	@Override
	public int getMenuMusicIcon() {
		return R.drawable.musiclistbutton_purple;
	}

	@Override
	public int getMenuOffVocalListIcon() {
		return R.drawable.offvocallistbutton_purple;
	}

	@Override
	public int getMenuLiveRecordingIcon() {
		return R.drawable.liverecordinglist_purple;
	}

	@Override
	public int getMenuLiveSetIcon() {
		return R.drawable.livesetlist_purple;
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
		return R.drawable.purple_music_top_item_arrow;
	}

    @Override
    public int getMenuLiveListIcon() {
        return R.drawable.livelist_purple;
    }

}
