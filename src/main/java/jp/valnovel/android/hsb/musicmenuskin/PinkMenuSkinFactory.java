/*
 * Supplies constant R.drawable ids for the music menu's list icons, live list icon, backgrounds
 * and item arrow, choosing "_pink" variants for icons and the arrow and the common music_menu_bg
 * and music_top_item_bg for backgrounds. Holding no fields, it returns the same ids on every call.
 */
package jp.valnovel.android.hsb.musicmenuskin;

import jp.valnovel.android.ia.R;

public class PinkMenuSkinFactory implements MusicMenuSkinFactoryInterface {

	@Override
	public int getMenuMusicIcon() {
		return R.drawable.musiclistbutton_pink;
	}

	@Override
	public int getMenuOffVocalListIcon() {
		return R.drawable.offvocallistbutton_pink;
	}

	@Override
	public int getMenuLiveRecordingIcon() {
		return R.drawable.liverecordinglist_pink;
	}

	@Override
	public int getMenuLiveSetIcon() {
		return R.drawable.livesetlist_pink;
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
		return R.drawable.pink_music_top_item_arrow;
	}

    @Override
    public int getMenuLiveListIcon() {
        return R.drawable.livelist_pink;
    }

}
