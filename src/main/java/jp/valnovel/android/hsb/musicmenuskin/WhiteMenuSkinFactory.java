/*
 * Gives fixed R.drawable ids for the music menu, with "_white" icons and
 * white_music_top_item_arrow on the common music_menu_bg and music_top_item_bg backgrounds; it
 * stores nothing, so every call returns the same value.
 */
package jp.valnovel.android.hsb.musicmenuskin;

import jp.valnovel.android.ia.R;

public class WhiteMenuSkinFactory implements MusicMenuSkinFactoryInterface {

	@Override
	public int getMenuMusicIcon() {
		return R.drawable.musiclistbutton_white;
	}

	@Override
	public int getMenuOffVocalListIcon() {
		return R.drawable.offvocallistbutton_white;
	}

	@Override
	public int getMenuLiveRecordingIcon() {
		return R.drawable.liverecordinglist_white;
	}

	@Override
	public int getMenuLiveSetIcon() {
		return R.drawable.livesetlist_white;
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
		return R.drawable.white_music_top_item_arrow;
	}
	
    @Override
    public int getMenuLiveListIcon() {
        return R.drawable.livelist_white;
    }

}
