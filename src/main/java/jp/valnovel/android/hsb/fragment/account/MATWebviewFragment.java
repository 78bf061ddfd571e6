/*
 * Shows the page at the given URL in a WebView, under the title set by the constructor.
 */
package jp.valnovel.android.hsb.fragment.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.valnovel.android.hsb.fragment.BaseFragment;

/**
 * A web page (the terms of use, the privacy policy) under the given title.
 */
public class MATWebviewFragment extends BaseFragment {

	private String url;

	public MATWebviewFragment(int titleRes, String url) {
		this.title_res_id = titleRes;
		this.url = url;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Built in code with the host as its context, so no layout is inflated and the WebView is
		// the fragment's whole view.
		WebView webView = new WebView(activity);
		// Links open in this view rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
		return webView;
	}
}
