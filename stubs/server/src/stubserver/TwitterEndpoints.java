// Stands in for the Twitter API as twitter4j 3.0.6 calls it (twitter4j.properties points it here):
// OAuth 1.0a request_token / authorize page / access_token, and REST 1.1 verify_credentials,
// statuses/update and statuses/update_with_media. Plain answers, no DES. Signatures are not checked;
// tokens must be ones this server issued.
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Any screen name typed into the authorize form signs in at once, and an unknown name becomes a
 * new account, where Twitter asks the user to log in to an existing account with a password.
 */
public class TwitterEndpoints {

	public static class Account {
		public long id;
		public String screen_name;
	}

	/** A request token (access false) until exchanged, then an access token of its account. */
	public static class Token {
		public String token;
		public String secret;
		public String callback;
		public String verifier;
		public Account account;
		public boolean access;
	}

	public static class Tweet {
		public long id;
		public String text;
		public String screen_name;
		/** File name of the attached image, or null. */
		public String media;
	}

	private static TwitterEndpoints current;

	private final String base;
	private final Map<String, Token> tokens = new HashMap<String, Token>();
	private final List<Account> accounts = new ArrayList<Account>();
	private final List<Tweet> tweets = new ArrayList<Tweet>();

	private TwitterEndpoints(String base) {
		this.base = base;
	}

	static void register(HttpServer http) {
		String base = "http://localhost:" + http.getAddress().getPort() + "/twitter/";
		current = new TwitterEndpoints(base);
		final TwitterEndpoints t = current;
		http.createContext("/twitter/", ex -> t.handle(ex, ex.getRequestURI().getPath().substring("/twitter/".length())));
	}

	/** Tweets posted so far, oldest first (a copy). */
	public static List<Tweet> tweets() {
		synchronized (current) {
			return new ArrayList<Tweet>(current.tweets);
		}
	}

	private synchronized void handle(HttpExchange ex, String path) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), "&", p);
		String header = ex.getRequestHeaders().getFirst("Authorization");
		if (header != null && header.startsWith("OAuth ")) {
			parse(header.substring(6).replace("\"", ""), ",", p);
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = ex.getRequestBody().readAllBytes();
		if (type != null && type.startsWith("multipart/form-data")) {
			multipart(body, type.substring(type.indexOf("boundary=") + 9), p);
		} else {
			parse(new String(body, StandardCharsets.UTF_8), "&", p);
		}

		if (path.equals("oauth/request_token")) {
			if (p.get("oauth_consumer_key") == null) {
				send(ex, 401, "text/plain", "Failed to validate oauth signature and token");
				return;
			}
			Token t = newToken();
			t.callback = p.get("oauth_callback") != null ? p.get("oauth_callback") : base + "callback";
			send(ex, 200, "text/plain", "oauth_token=" + t.token + "&oauth_token_secret=" + t.secret
					+ "&oauth_callback_confirmed=true");
		} else if (path.equals("oauth/authorize") || path.equals("oauth/authenticate")) {
			authorize(ex, p);
		} else if (path.equals("oauth/access_token")) {
			Token req = tokens.get(p.get("oauth_token"));
			if (req == null || req.access || req.account == null || !req.verifier.equals(p.get("oauth_verifier"))) {
				send(ex, 401, "text/plain", "Invalid request token");
				return;
			}
			tokens.remove(req.token);
			Token t = newToken();
			t.access = true;
			t.account = req.account;
			send(ex, 200, "text/plain", "oauth_token=" + t.token + "&oauth_token_secret=" + t.secret
					+ "&user_id=" + t.account.id + "&screen_name=" + t.account.screen_name);
		} else {
			Token t = tokens.get(p.get("oauth_token"));
			if (t == null || !t.access) {
				error(ex, 401, 89, "Invalid or expired token");
			} else if (path.equals("1.1/account/verify_credentials.json")) {
				send(ex, 200, "application/json", new Gson().toJson(user(t.account)));
			} else if (path.equals("1.1/statuses/update.json") || path.equals("1.1/statuses/update_with_media.json")) {
				String text = p.get("status");
				// Only a missing or empty status is refused here, where Twitter also rejects a
				// duplicate status (code 187) or one over its length limit.
				if (text == null || text.isEmpty()) {
					error(ex, 403, 170, "Missing required parameter: status");
					return;
				}
				Tweet tw = new Tweet();
				// Tweet ids count up from 9000 in posting order, unlike Twitter's own ids.
				tw.id = 9000 + tweets.size();
				tw.text = text;
				tw.screen_name = t.account.screen_name;
				tw.media = p.get("media[]");
				tweets.add(tw);
				Map<String, Object> s = StubServer.map("created_at", date(), "id", tw.id, "id_str", String.valueOf(tw.id),
						"text", tw.text, "source", "web", "truncated", false, "user", user(t.account));
				send(ex, 200, "application/json", new Gson().toJson(s));
			} else {
				error(ex, 404, 34, "Sorry, that page does not exist");
			}
		}
	}

	/**
	 * The sign-in page of a request token. Without screen_name it is a form asking for the account;
	 * with one it signs that account in and redirects to the callback with oauth_verifier.
	 */
	private void authorize(HttpExchange ex, Map<String, String> p) throws IOException {
		Token req = tokens.get(p.get("oauth_token"));
		if (req == null || req.access) {
			send(ex, 401, "text/html", "<html><body>This page is no longer valid.</body></html>");
			return;
		}
		String name = p.get("screen_name");
		if (name == null || name.isEmpty()) {
			send(ex, 200, "text/html", "<html><body><form action=\"authorize\" method=\"get\">"
					+ "<input type=\"hidden\" name=\"oauth_token\" value=\"" + req.token + "\">"
					+ "<input name=\"screen_name\"><input type=\"submit\" value=\"Authorize app\"></form></body></html>");
			return;
		}
		req.account = null;
		for (Account a : accounts) {
			if (a.screen_name.equals(name)) {
				req.account = a;
			}
		}
		if (req.account == null) {
			req.account = new Account();
			req.account.id = 5001 + accounts.size();
			req.account.screen_name = name;
			accounts.add(req.account);
		}
		req.verifier = UUID.randomUUID().toString().substring(0, 8);
		String to = req.callback + (req.callback.contains("?") ? "&" : "?") + "oauth_token=" + req.token
				+ "&oauth_verifier=" + req.verifier;
		ex.getResponseHeaders().set("Location", to);
		send(ex, 302, "text/html", "<html><body><a href=\"" + to + "\">Continue</a></body></html>");
	}

	private Token newToken() {
		Token t = new Token();
		t.token = UUID.randomUUID().toString().replace("-", "");
		t.secret = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t.token, t);
		return t;
	}

	/**
	 * The name repeats screen_name and created_at is the time of this request, where Twitter gives
	 * the account's display name and its creation time.
	 */
	private static Map<String, Object> user(Account a) {
		return StubServer.map("id", a.id, "id_str", String.valueOf(a.id), "name", a.screen_name,
				"screen_name", a.screen_name, "created_at", date(), "protected", false);
	}

	private static String date() {
		return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).format(new Date());
	}

	private static void error(HttpExchange ex, int http, int code, String message) throws IOException {
		send(ex, http, "application/json", new Gson().toJson(
				StubServer.map("errors", List.of(StubServer.map("message", message, "code", code)))));
	}

	private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	private static void parse(String s, String separator, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split(separator)) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq).trim(), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1).trim(), StandardCharsets.UTF_8));
			}
		}
	}

	/** Text parts become parameters; a file part gives its file name. */
	private static void multipart(byte[] body, String boundary, Map<String, String> p) {
		String s = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : s.split("--" + boundary)) {
			int end = part.indexOf("\r\n\r\n");
			int n = part.indexOf("name=\"");
			if (end < 0 || n < 0 || n > end) {
				continue;
			}
			String head = part.substring(0, end);
			String name = head.substring(n + 6, head.indexOf('"', n + 6));
			int f = head.indexOf("filename=\"");
			String value = f >= 0 ? head.substring(f + 10, head.indexOf('"', f + 10))
					: new String(part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			p.put(name, value);
		}
	}
}
