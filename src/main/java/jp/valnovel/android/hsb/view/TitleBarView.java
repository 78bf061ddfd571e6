/*
 * The constructor builds three children in code: a square icon, a title that takes the spare
 * width, and an empty square of the same size that balances the icon so the title stays centred.
 * Colours and the icon set are chosen once, from the theme current at construction, and
 * modifyBackKeyResource later switches between the menu and back images.
 */
package jp.valnovel.android.hsb.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.valnovel.android.hsb.activity.MainActivity;
import jp.valnovel.android.hsb.util.ThemeHelper;
import jp.valnovel.android.hsb.util.UnitConvertUtils;
import jp.valnovel.android.ia.R;

/**
 * MainActivity's title bar: a back key on the left and the screen title, in the theme's header
 * colours. The back key goes back one screen.
 */
public class TitleBarView extends LinearLayout {

	private ImageView backView;
	private DTextView titleView;
	/**
	 * True when the WHITE theme is current; it selects black title text and the black icon
	 * variants.
	 */
	private boolean white;

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		white = ThemeHelper.getInstance().getCurThemeId() == ThemeHelper.ThemeColor.WHITE;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(ThemeHelper.getInstance().getHeaderBgColor());
		// 44 dp, converted to pixels, is the side of both the icon and the spacer.
		int size = UnitConvertUtils.dip2px(context, 44);
		backView = new ImageView(context);
		backView.setScaleType(ImageView.ScaleType.CENTER);
		addView(backView, new LayoutParams(size, size));
		titleView = new DTextView(context);
		titleView.setTextColor(white ? Color.BLACK : Color.WHITE);
		// 18 is in scaled pixels, the unit setTextSize uses by default.
		titleView.setTextSize(18);
		titleView.setGravity(Gravity.CENTER);
		// Width 0 with weight 1 gives the title all the width left after the two squares.
		addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(new View(context), new LayoutParams(size, size));
		// The bar starts with the menu icon.
		modifyBackKeyResource(false);
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast is guarded, so in any context other than MainActivity the click does
				// nothing.
				if (getContext() instanceof MainActivity) {
					((MainActivity) getContext()).back();
				}
			}
		});
	}

	public void setTitle(int resId) {
		titleView.setText(resId);
	}

	/**
	 * true shows the back arrow, false the menu icon.
	 */
	public void modifyBackKeyResource(boolean back) {
		if (back) {
			backView.setImageResource(white ? R.drawable.back_black : R.drawable.back_white);
		} else {
			backView.setImageResource(white ? R.drawable.menu_black : R.drawable.menu_white);
		}
	}
}
