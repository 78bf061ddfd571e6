/*
 * Static bitmap helpers: decoding a resource, cutting a circular square copy, and drawing one
 * bitmap centred over another. The drawing helpers work on a new ARGB_8888 bitmap and leave their
 * inputs unchanged.
 */
package jp.valnovel.android.hsb.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class BitmapUtil {

	public static Bitmap getBitmap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/**
	 * The bitmap scaled to size x size and cut to a circle.
	 */
	public static Bitmap getRoundBitmap(Bitmap bitmap, int size) {
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The opaque circle is a mask: SRC_IN keeps source pixels only where it was drawn and
		// leaves the rest transparent.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// A null source rect draws the whole bitmap stretched to size x size, so a bitmap that is
		// not square is distorted.
		canvas.drawBitmap(bitmap, null, new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * A new bitmap: bg with fg drawn centred on it. bg is left untouched.
	 */
	public static Bitmap overlay(Bitmap bg, Bitmap fg) {
		Bitmap output = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		canvas.drawBitmap(bg, 0, 0, null);
		// Offsets can be negative: a 100-wide fg on a 60-wide bg starts at x = -20 and is cut off
		// on both sides.
		canvas.drawBitmap(fg, (bg.getWidth() - fg.getWidth()) / 2f, (bg.getHeight() - fg.getHeight()) / 2f, null);
		return output;
	}
}
