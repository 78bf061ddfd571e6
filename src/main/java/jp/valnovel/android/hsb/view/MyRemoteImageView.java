/*
 * Loads an image from a URL into an inner ImageView through Universal Image Loader and shows a
 * centred progress spinner while it loads. instanceComp builds both child views with the spinner
 * visible, and start loads the URL last given to setImageUrl, using cached or no-cache display
 * options. LoadingListener posts show or hide messages to a handler, which toggles between the
 * spinner and the image. With MATRIX scaling, the loaded image is resized to the screen width,
 * keeping its aspect ratio, and shown instead of the original bitmap. clean recycles that resized
 * copy.
 */
package jp.valnovel.android.hsb.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.util.ImageLoadUtil;
import jp.valnovel.android.hsb.util.ImageUtil;
import jp.valnovel.android.hsb.util.RecycleUtils;
import jp.valnovel.android.hsb.util.UnitConvertUtils;

@SuppressLint("HandlerLeak")
public class MyRemoteImageView extends RelativeLayout {

	private ImageView iv;
	private ProgressBar mProgress;
	private Context context;
	private String url;
	private int padding;
	private boolean cacheable;

	private ImageView.ScaleType type = ImageView.ScaleType.CENTER_CROP;
	private DisplayImageOptions imageOptions;
	private static final int MSG_HIDE_LOADING = 0x1000;
	private static final int MSG_SHOW_LOADING = 0xFF00;
	private Bitmap topBmp;
	/**
	 * A Handler built with no looper binds to the thread that constructs the view, normally the
	 * main thread, so the loader's callbacks toggle visibility on that thread.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_HIDE_LOADING:
				iv.setVisibility(View.VISIBLE);
				mProgress.setVisibility(View.GONE);
				break;

			case MSG_SHOW_LOADING:
				mProgress.setVisibility(View.VISIBLE);
				iv.setVisibility(View.GONE);
				break;
			}

			super.handleMessage(msg);
		}
	};

	public MyRemoteImageView(Context context) {
		this(context, null);
	}

	public MyRemoteImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyRemoteImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// Caching is on by default.
		cacheable = true;
		instanceComp();
	}

	/**
	 * Pads the inner image by padding on every side.
	 */
	public void setPadding(int padding) {
		this.padding = padding;
		// This applies to the inner image only; the layout's own padding is not changed.
		iv.setPadding(padding, padding, padding, padding);
	}

	private void instanceComp() {
		iv = new ImageView(context);
		mProgress = new ProgressBar(context);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imageParams.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
		iv.setScaleType(type);
		iv.setPadding(padding, padding, padding, padding);
		iv.setLayoutParams(imageParams);
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressParams.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
		mProgress.setLayoutParams(progressParams);
		this.addView(iv);
		this.addView(mProgress);
		// The spinner shows first, and the image appears once loading completes or fails.
		iv.setVisibility(GONE);
		mProgress.setVisibility(VISIBLE);
	}

	public void setImageUrl(String url) {
		this.url = url;
	}
	
	public void setScaleType(ImageView.ScaleType type) {
		this.type = type;
		iv.setScaleType(type);
	}

	public void setMinHeight(int minHeight) {
		// minHeight is given in dp and is converted to pixels.
		iv.setMinimumHeight(UnitConvertUtils.dip2px(context, minHeight));
	}
	
	public void start(){
		// When cacheable is true the loader uses ImageLoadUtil.mDisplayOptions; otherwise it uses
		// noCacheOptions.
		if (this.cacheable) {
			ImageLoader.getInstance().displayImage(url, iv,
					ImageLoadUtil.mDisplayOptions, new LoadingListener());
		} else {
			ImageLoader.getInstance().displayImage(url, iv, ImageLoadUtil.noCacheOptions,
					new LoadingListener());
		}
	}
	
	public void clean(){
		RecycleUtils.recycleBmp(topBmp);
	}
	
	public boolean isCacheable() {
		return cacheable;
	}

	public void setCacheable(boolean cacheable) {
		this.cacheable = cacheable;
	}

	private class LoadingListener implements ImageLoadingListener {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			myHandler.sendEmptyMessage(MSG_SHOW_LOADING);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			// On failure the spinner is still hidden and the image view is made visible.
			myHandler.sendEmptyMessage(MSG_HIDE_LOADING);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if(loadedImage!=null && type == ImageView.ScaleType.MATRIX){
				int width = MATConfig.SCREEN_WIDTH;
				// Example: a 720-pixel-wide screen and a 1080x1920 image give a scale of about
				// 0.6667 and a height of 1280.
				float scale = ((float) width) / loadedImage.getWidth();
				int height = (int) (loadedImage.getHeight() * scale);
				// Returns before the hide message when the screen width is 0 or the computed
				// height rounds to 0, so the spinner stays visible.
				if(width==0 || height==0)return;
				// topBmp keeps the last resized bitmap so that clean can recycle it.
				topBmp = ImageUtil.resizeImage(loadedImage, width, height, false);
				if(topBmp!=null)
					((ImageView) view).setImageBitmap(topBmp);
			}
			myHandler.sendEmptyMessage(MSG_HIDE_LOADING);
		}

		/**
		 * Cancellation sends no message, so the spinner and the image keep their current
		 * visibility.
		 */
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	}
}
