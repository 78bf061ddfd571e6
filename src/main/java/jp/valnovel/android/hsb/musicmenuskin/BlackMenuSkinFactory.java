/*
 * Maps each music menu slot to a fixed "_black" R.drawable id and holds no state, so code typed
 * against MusicMenuSkinFactoryInterface gets this skin just by receiving this factory.
 */
package jp.valnovel.android.hsb.musicmenuskin;

import jp.valnovel.android.ia.R;

public class BlackMenuSkinFactory implements MusicMenuSkinFactoryInterface {

	@Override
	public int getMenuMusicIcon() {
		return R.drawable.musiclistbutton_black;
	}

	@Override
	public int getMenuOffVocalListIcon() {
		return R.drawable.offvocallistbutton_black;
	}

	@Override
	public int getMenuLiveRecordingIcon() {
		return R.drawable.liverecordinglist_black;
	}

	@Override
	public int getMenuLiveSetIcon() {
		return R.drawable.livesetlist_black;
	}

	/**
	 * Menu and item backgrounds both return musiclist_item_black_bg, so the two layers use the
	 * same drawable.
	 */
	@Override
	public int getMenuBg() {
		return R.drawable.musiclist_item_black_bg;
	}

	@Override
	public int getItemBg() {
		return R.drawable.musiclist_item_black_bg;
	}

	@Override
	public int getItemArrow() {
		return R.drawable.black_music_top_item_arrow;
	}

    @Override
    public int getMenuLiveListIcon() {
        return R.drawable.livelist_black;
    }

}
