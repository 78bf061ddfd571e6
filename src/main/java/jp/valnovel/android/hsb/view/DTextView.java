/*
 * Every constructor ends in init, which asks TypefaceManager for the shared typeface and applies
 * it, so views inflated from XML and views built in code get the same font.
 */
package jp.valnovel.android.hsb.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import jp.valnovel.android.hsb.TypefaceManager;

/**
 * TextView in the app's font for the device language (see TypefaceManager).
 */
public class DTextView extends TextView {

	public DTextView(Context context) {
		super(context);
		init(context);
	}

	public DTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		Typeface typeface = TypefaceManager.getInstance(context).getTypeface();
		// With no typeface available the view keeps the font it got from its attributes or the
		// default.
		if (typeface != null) {
			setTypeface(typeface);
		}
	}
}
