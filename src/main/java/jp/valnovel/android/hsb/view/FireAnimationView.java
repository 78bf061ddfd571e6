/*
 * Plays a looping flame animation by cutting successive 512-pixel square frames out of one packed
 * bitmap and stretching each across the view. A background thread, started by startAnimation,
 * posts a redraw message about every 30 ms to a handler on the main looper, and that handler
 * invalidates the view. Each onDraw then picks the current frame and advances the counter, so the
 * frame rate follows the redraw messages. destroy ends the loop by clearing running and recycles
 * the bitmap.
 */
package jp.valnovel.android.hsb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.util.MATBitmapFactory;
import jp.valnovel.android.ia.R;

public class FireAnimationView extends View {
	private int counter = 0;
	private final int MSG_REDRAW = 0xff0000;
	private final int CELL_WIDTH = 512;
	private final int ROW = 4;
	private final int SLEEP_TIME = 30;
	private Thread thread;
	private Handler myHandler;
	private Bitmap fire_bitmap;
	private boolean  running;
	/**
	 * Spans the full screen width; the bottom stays 0 until the first draw fills in the canvas
	 * height.
	 */
	private Rect dst = new Rect(0, 0, MATConfig.SCREEN_WIDTH, 0);
	private Rect src = new Rect();

	public FireAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		fire_bitmap = MATBitmapFactory.getBitmap(context,
				R.drawable.animated_flame_packed);
		myHandler = new Handler(context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_REDRAW) {
					invalidate();
				}
				super.handleMessage(msg);
			}
		};
		thread = new Thread() {
			@Override
			public void run() {
				// startAnimation sets running to true before starting the thread, so the loop runs
				// until destroy clears it and then exits on its next check.
				while (running) {
					myHandler.sendEmptyMessage(MSG_REDRAW);
					try {
						Thread.sleep(SLEEP_TIME);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	public void startAnimation() {
		if (thread != null) {
			running = true;
			thread.start();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		calculatePosition();
		// The height is read from the first canvas only, because after that dst.bottom is no
		// longer 0.
		if(dst.bottom==0){
			dst.bottom=canvas.getHeight();
		}
		canvas.drawBitmap(fire_bitmap, src, dst, null);
		super.onDraw(canvas);
	}

	// Selects the next 512x512 frame from the 4x4 sprite sheet
	private void calculatePosition() {
		// Frames are read row by row: counter 5 gives column 1 and row 1, so src becomes (512,
		// 512, 1024, 1024).
		src.left = (counter % ROW) * CELL_WIDTH;
		src.top = (counter / ROW) * CELL_WIDTH;
		src.right = src.left + CELL_WIDTH;
		src.bottom = src.top + CELL_WIDTH;
		// After the sixteenth frame (counter 15) the counter wraps back to 0.
		counter = ++counter >= 16 ? 0 : counter;
	}
	
	public void destroy() {
		running = false;
		thread = null;
		if(fire_bitmap != null && !fire_bitmap.isRecycled()){
			fire_bitmap.recycle();
		}
	}
}
