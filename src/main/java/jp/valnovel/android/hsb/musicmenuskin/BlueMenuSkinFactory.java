/*
 * Returns a fixed R.drawable id for every music menu slot and keeps no state. Unlike the
 * color-suffixed factories, every id here except livelist_blue has no color suffix, including the
 * plain music_top_item_arrow.
 */
package jp.valnovel.android.hsb.musicmenuskin;

import jp.valnovel.android.ia.R;

public class BlueMenuSkinFactory implements MusicMenuSkinFactoryInterface {

	@Override
	public int getMenuMusicIcon() {
		return R.drawable.musiclist_icon;
	}

	@Override
	public int getMenuOffVocalListIcon() {
		return R.drawable.off_vocal_list_icon;
	}

	@Override
	public int getMenuLiveRecordingIcon() {
		return R.drawable.live_recording_list_icon;
	}

	@Override
	public int getMenuLiveSetIcon() {
		return R.drawable.live_set_list_icon;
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
		return R.drawable.music_top_item_arrow;
	}

    @Override
    public int getMenuLiveListIcon() {
        return R.drawable.livelist_blue;
    }

}
