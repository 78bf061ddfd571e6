package jp.valnovel.android.hsb.musicmenuskin;

public interface MusicMenuSkinFactoryInterface {

	/**
	 * 音楽のリスト用イコン
	 * 
	 * @return
	 */
	public int getMenuMusicIcon();

	/**
	 * オフボーカルの音楽のリスト用アイコン
	 * 
	 * @return
	 */
	public int getMenuOffVocalListIcon();

	/**
	 * ライブ収録曲のリスト用アイコン
	 * 
	 * @return
	 */
	public int getMenuLiveRecordingIcon();

	/**
	 * 集まってセットのリスト用アイコン
	 * 
	 * @return
	 */
	public int getMenuLiveSetIcon();
	
	/**
	 * Icon for the live list entry. Every skin, blue included, returns its own color-suffixed
	 * drawable here.
	 */
	public int getMenuLiveListIcon();

	/**
	 * 音楽メニュｰレイヤーの背景
	 * 
	 * @return
	 */
	public int getMenuBg();

	/**
	 * リスト項目の背景
	 * 
	 * @return
	 */
	public int getItemBg();

	/**
	 * リスト項目の右側のアイコン
	 * 
	 * @return
	 */
	public int getItemArrow();
}
