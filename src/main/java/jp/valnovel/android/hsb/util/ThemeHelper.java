/*
 * A singleton holds the current ThemeColor, WHITE until setCurThemeId changes it, and each getter
 * reads one colour from it. Views read these colours when they are built, as TitleBarView does, so
 * a view built before a change keeps the old theme.
 */
package jp.valnovel.android.hsb.util;

/**
 * Holds the app theme chosen from R.string.theme_color and the colours each theme uses.
 */
public class ThemeHelper {

	/**
	 * Header background, menu background, theme (accent) colour and menu text colour.
	 */
	public enum ThemeColor {
		WHITE(0xFFFFFFFF, 0xFFF2F2F2, 0xFF333333, 0xFF999999),
		BLACK(0xFF000000, 0xFF222222, 0xFF888888, 0xFFFFFFFF),
		PINK(0xFFF06292, 0xFFF8BBD0, 0xFFE91E63, 0xFFFFFFFF),
		BLUE(0xFF1E88E5, 0xFFBBDEFB, 0xFF1565C0, 0xFFFFFFFF);

		private final int header, menu, theme, menuText;

		ThemeColor(int header, int menu, int theme, int menuText) {
			this.header = header;
			this.menu = menu;
			this.theme = theme;
			this.menuText = menuText;
		}
	}

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static ThemeHelper instance = new ThemeHelper();

	private ThemeColor curTheme = ThemeColor.WHITE;

	public static ThemeHelper getInstance() {
		return instance;
	}

	public void setCurThemeId(ThemeColor theme) {
		// The theme must not be null, because every colour getter reads a field of it.
		curTheme = theme;
	}

	public ThemeColor getCurThemeId() {
		return curTheme;
	}

	public int getHeaderBgColor() {
		return curTheme.header;
	}

	public int getMenuBgColor() {
		return curTheme.menu;
	}

	public int getThemeColor() {
		return curTheme.theme;
	}

	public int getMenuTextColor() {
		return curTheme.menuText;
	}
}
