/*
 * All geometry is recomputed in onDraw from the current size, so the chart scales with its layout;
 * each setter replaces its array and calls invalidate to redraw.
 */
package jp.valnovel.android.hsb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Five scores as a radar chart: a pentagon, an inner polygon whose corners sit value / 5 of the
 * way out, and each count written beyond its corner. Corner 0 is at the top, the others follow
 * clockwise.
 */
public class PolygonInPentagonView extends View {

	private static final int MAX_VALUE = 5;

	/**
	 * Both arrays need five entries, since onDraw reads indexes 0 to 4 of each.
	 */
	private int[] values = new int[5];
	private String[] counts = { "", "", "", "", "" };
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PolygonInPentagonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setInnerTopValues(int[] values) {
		this.values = values;
		invalidate();
	}

	public void setCounts(String[] counts) {
		this.counts = counts;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Text is a twelfth of the shorter side, and the radius leaves two text heights for
		// labels: a 240 by 240 view gives text 20, centre 120 and radius 80.
		float textSize = Math.min(getWidth(), getHeight()) / 12f;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy) - textSize * 2;
		Path pentagon = new Path();
		Path polygon = new Path();
		paint.setTextSize(textSize);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		for (int i = 0; i < 5; i++) {
			// Starting at -90 degrees puts corner 0 at the top; each step adds 72 degrees,
			// clockwise on screen because y grows downward.
			double angle = -Math.PI / 2 + i * 2 * Math.PI / 5;
			float x = (float) Math.cos(angle);
			float y = (float) Math.sin(angle);
			// The value scales the radius linearly: with radius 80, a value of 3 puts that corner
			// 48 from the centre.
			float inner = radius * values[i] / MAX_VALUE;
			if (i == 0) {
				pentagon.moveTo(cx + radius * x, cy + radius * y);
				polygon.moveTo(cx + inner * x, cy + inner * y);
			} else {
				pentagon.lineTo(cx + radius * x, cy + radius * y);
				polygon.lineTo(cx + inner * x, cy + inner * y);
			}
			// Labels sit one text size beyond their corner; adding half the text size to the
			// baseline centres the text near that point vertically.
			canvas.drawText(counts[i], cx + (radius + textSize) * x, cy + (radius + textSize) * y + textSize / 2, paint);
		}
		pentagon.close();
		polygon.close();
		paint.setColor(0x80dc2256);
		// The filled polygon is drawn before the pentagon, so the outline stays visible on top.
		canvas.drawPath(polygon, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);
		canvas.drawPath(pentagon, paint);
	}
}
