/*
 * Callback that receives a finished request's body text.
 */
package jp.valnovel.android.hsb.net;

public interface ResponseListener {
	/**
	 * result is null when the request failed.
	 */
	public void onResponse(String result);
}
