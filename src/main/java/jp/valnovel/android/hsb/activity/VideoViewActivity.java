/*
 * Builds a WebView in code, adds it to the back container and loads the page that getUrl returns.
 * Subclasses can override getUrl to choose the page, and cleanViews destroys the view.
 */
package jp.valnovel.android.hsb.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.valnovel.android.ia.R;

/**
 * Plays the video page at the "url" extra in a WebView under the back header.
 */
public class VideoViewActivity extends BackBaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		// Video pages need JavaScript; the client keeps their links inside this view.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		((ViewGroup) findViewById(R.id.back_container)).addView(webView);
		// getUrl is read only after the view is attached, once the settings and client are in
		// place.
		webView.loadUrl(getUrl());
	}

	/**
	 * By default the page is the url extra; override this to play a page that is not passed in the
	 * intent.
	 */
	protected String getUrl() {
		return getIntent().getStringExtra("url");
	}

	/**
	 * Destroying the WebView stops the video when the screen closes.
	 */
	@Override
	protected void cleanViews() {
		webView.destroy();
	}
}
