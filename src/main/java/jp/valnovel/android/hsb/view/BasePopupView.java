/*
 * Common FrameLayout base for popup content views; cleanViews does nothing here and subclasses
 * override it.
 */
package jp.valnovel.android.hsb.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Content of a popup window; subclasses add their views and release them in cleanViews.
 */
public class BasePopupView extends FrameLayout {

	public BasePopupView(Context context) {
		super(context);
	}

	protected void cleanViews() {

	}
}
