/*
 * Fetches a URL with HttpURLConnection and returns its whole body as UTF-8 text, either raw
 * through doGet or passed through DES.decrypt through doGetInEncrypt. Both public methods lead
 * into request, which builds the query string or POST body from params, applies the caller's
 * headers and sets 15-second timeouts. isPost is state kept on the instance: setPost must be
 * called before a request, and the method it picks holds for every later request until it is set
 * again.
 */
package jp.valnovel.android.hsb.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import jp.valnovel.android.hsb.util.DES;

/**
 * Sends form parameters by GET (query) or, after setPost(true), by POST (body). The parameter
 * string is sent as given; its values come URL-encoded. Returns null on any failure.
 */
public class HttpClient {

	private boolean isPost = false;

	public void setPost(boolean isPost) {
		this.isPost = isPost;
	}

	/**
	 * The server encrypts every body; this returns it decrypted.
	 */
	public String doGetInEncrypt(String url, String params, Map<String, String> headers) {
		try {
			return DES.decrypt(request(url, params, headers));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The raw body for a URL that carries its parameters after "?".
	 */
	public String doGet(String url, Map<String, String> headers) {
		int q = url.indexOf('?');
		try {
			// Splits at the first '?', so "a?b=1" is requested as url "a" with params "b=1"; with
			// POST that part moves into the body.
			return q < 0 ? request(url, null, headers) : request(url.substring(0, q), url.substring(q + 1), headers);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private String request(String url, String params, Map<String, String> headers) throws Exception {
		String query = params == null ? "" : params;
		// With POST, or with no params, the URL is used bare; otherwise params follow a "?".
		HttpURLConnection conn = (HttpURLConnection) new URL(isPost || params == null ? url : url + "?" + query).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		if (isPost) {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			// With POST and null params, query is "", so an empty body is sent.
			out.write(query.getBytes("UTF-8"));
			out.close();
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// Copies the body in 4096-byte chunks until read reports end of stream.
		while ((n = in.read(buf)) > 0) {
			body.write(buf, 0, n);
		}
		in.close();
		conn.disconnect();
		return body.toString("UTF-8");
	}
}
