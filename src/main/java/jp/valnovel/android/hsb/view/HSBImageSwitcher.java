/*
 * Shows one bitmap at a time in a single full-size ImageView and swaps it for a new one with slide
 * animations. changeImage builds a fresh view, starts an outgoing animation on the current view
 * and an incoming one on the new view, and replaces the layout's children with the new view. It
 * then calls positionCorrection, which computes a matrix that fits the bitmap inside the current
 * view size and centres it. That matrix is applied 100 ms later to whichever view imageView holds
 * at that moment.
 */
package jp.valnovel.android.hsb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.valnovel.android.ia.R;

public class HSBImageSwitcher extends LinearLayout {
	private ImageView imageView, newImageView;
	Context context;

	public HSBImageSwitcher(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public HSBImageSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public HSBImageSwitcher(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public void init() {
		imageView = makeView();
		addView(imageView);
	}

	public void setImageDrawable(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	/**
	 * When isShowNext is true the right_out and right_in pair is used; when it is false the
	 * left_out and left_in pair is used.
	 */
	public void changeImage(Bitmap bitmap, boolean isShowNext) {
		newImageView = makeView();
		newImageView.setImageBitmap(bitmap);
		
		if (isShowNext) {
			imageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.right_out));
			newImageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.right_in));
		} else {
			imageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.left_out));
			newImageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.left_in));
		}
		
		removeAllViews();
		addView(newImageView);
		// Must run before imageView is reassigned, because it reads the outgoing view's scale type.
		positionCorrection(bitmap, imageView.getScaleType());
		
		imageView = newImageView;
		newImageView = null;
	}
	
	public void positionCorrection(Bitmap bitmap, ImageView.ScaleType scaleType) {
		if(bitmap!=null) {
			//Matrix
			Matrix matrix = new Matrix();

			//View
			Point viewSize = new Point();
			viewSize.x = getWidth();
			viewSize.y = getHeight();

			//imageSize
			int w, h;
			w = bitmap.getWidth();
			h = bitmap.getHeight();
			
			//image height when scaled to the view width
			double sh = (double)h/(double)w*viewSize.x;
			// Fits the image inside the view and keeps its aspect ratio; if the width-fitted
			// height is taller than the view, the width shrinks instead. Example: a 1000x500
			// bitmap in a 400x300 view gives sh 200, so the image is 400x200 and is offset by (0,
			// 50).
			int imgWidth = viewSize.x, imgHeight = viewSize.y;
			if (sh > imgHeight) {
				imgWidth = (int)(viewSize.x * ((double)imgHeight/sh));
			} else {
				imgHeight = (int)sh;
			}
			
			//match the size
			matrix.postScale((float)imgWidth/w, (float)imgHeight/h);
			matrix.postTranslate(viewSize.x/2-imgWidth/2, viewSize.y/2-imgHeight/2);
			
			// A Handler built with no arguments binds to the calling thread's looper, so this must
			// run on a thread that has one, such as the main thread.
			Handler handler = new Handler();
			// The runnable reads imageView 100 ms later, after changeImage has replaced it. The
			// new view therefore gets the old view's scale type and the fitted matrix.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					imageView.setScaleType(scaleType);
					imageView.setImageMatrix(matrix);
				}
			}, 100);
		}
	}

	/**
	 * Each new view gets a black background and FIT_CENTER scaling, and fills the layout in both
	 * directions.
	 */
	public ImageView makeView() {
		ImageView imageView = new ImageView(context);
		
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		
		return imageView;
	}
	
	public Matrix getImageMatrix() {
		return imageView.getImageMatrix();
	}
	
	public void setImageMatrix(Matrix matrix) {
		imageView.setImageMatrix(matrix);
	}
}
