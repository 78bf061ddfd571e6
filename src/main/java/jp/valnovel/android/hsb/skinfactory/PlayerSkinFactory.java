/*
 * Supplies one fixed set of like-button drawables for blog and photo book screens, and the content
 * colour of currentColor. currentColor is a public static that starts as BLUE.
 */
package jp.valnovel.android.hsb.skinfactory;

import jp.valnovel.android.ia.R;

/**
 * The skin colour chosen from R.string.skin_color. Every colour uses the same like-button
 * drawables; only the content colour differs.
 */
public class PlayerSkinFactory {

	public enum SkinColor {
		/**
		 * Each colour is an ARGB int with full alpha in its top byte.
		 */
		BLACK(0xFF333333), BLUE(0xFF4FA3E0), GREEN(0xFF66BB6A), ORANGE(0xFFFFA726),
		PINK(0xFFF48FB1), PURPLE(0xFFAB47BC), WHITE(0xFFEEEEEE), YELLOW(0xFFFFEE58);

		private final int contentColor;

		SkinColor(int contentColor) {
			this.contentColor = contentColor;
		}
	}

	/**
	 * Any code may assign this; getContentColor reads its value at each call.
	 */
	public static SkinColor currentColor = SkinColor.BLUE;

	/**
	 * One stateless instance serves every colour, so getSkin returns the same object each time.
	 */
	private static final PlayerSkinFactoryInterface skin = new PlayerSkinFactoryInterface() {
		public int getBlogPraiseBefore() {
			return R.drawable.praise_before;
		}

		public int getBlogPraiseAlready() {
			return R.drawable.praise_already;
		}

		public int getBlogPraiseMax() {
			return R.drawable.praise_max;
		}

		public int getPhotoBookPraiseBefore() {
			return R.drawable.praise_before;
		}

		public int getPhotoBookPraiseAlready() {
			return R.drawable.praise_already;
		}

		public int getPhotoBookPraiseMax() {
			return R.drawable.praise_max;
		}
	};

	public static PlayerSkinFactoryInterface getSkin() {
		return skin;
	}

	public static int getContentColor() {
		return currentColor.contentColor;
	}
}
