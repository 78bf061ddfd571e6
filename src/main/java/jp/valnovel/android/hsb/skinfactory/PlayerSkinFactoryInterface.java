/*
 * Lets screens ask for like-button drawable ids by state, separately for blogs and photo books.
 */
package jp.valnovel.android.hsb.skinfactory;

/**
 * Drawable ids of the like button in its three states: not liked, liked, at the maximum.
 */
public interface PlayerSkinFactoryInterface {
	public int getBlogPraiseBefore();

	public int getBlogPraiseAlready();

	public int getBlogPraiseMax();

	public int getPhotoBookPraiseBefore();

	public int getPhotoBookPraiseAlready();

	public int getPhotoBookPraiseMax();
}
