/*
 * Converts density-independent pixels to physical pixels.
 */
package jp.valnovel.android.hsb.util;

import android.content.Context;

public class UnitConvertUtils {

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 1.75 gives 17.5
		// + 0.5, cast to 18.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
