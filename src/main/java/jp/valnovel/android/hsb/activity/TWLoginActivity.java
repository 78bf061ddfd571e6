/*
 * Hosts a WebView for the Twitter flow and checks every navigation for an oauth_verifier. The
 * first one found starts a worker thread that fetches the token, then returns to the UI thread for
 * the callback and closes the screen.
 */
package jp.valnovel.android.hsb.activity;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.valnovel.android.hsb.util.MyTwitter;

/**
 * Shows the Twitter page MyTwitter opens, the sign-in page or the tweet page, with its type
 * (0 login, 1 share message, 2 share picture). When sign-in sends the page on with an
 * oauth_verifier, the access token is fetched, MyTwitter goes on with the type, and the screen
 * closes.
 */
public class TWLoginActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the extra is absent, type defaults to 0, the login case.
		final int type = getIntent().getIntExtra("type", 0);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				final String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				// Pages without a verifier load normally inside this view.
				if (verifier == null) {
					return false;
				}
				// Getting the token is a network call, so it runs off the main thread.
				threadPool.execute(new Runnable() {
					@Override
					public void run() {
						// The token is stored before the callback can run, because the callback is
						// posted only after this call returns.
						MyTwitter.getInstance().getAccessToken(TWLoginActivity.this, verifier);
						// The callback and finish touch the UI, so they go back to the main
						// thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MyTwitter.getInstance().callback(type, verifier);
								finish();
							}
						});
					}
				});
				// Returning true stops the WebView from loading the callback url itself.
				return true;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
		setContentView(webView);
	}
}
