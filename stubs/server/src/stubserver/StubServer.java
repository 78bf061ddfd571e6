// Stands in for the artist's backend server (MATConfig.URL): a small HTTP server on loopback.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;

/**
 * Answers "<base path><endpoint path>" with the DES-encrypted JSON envelope
 * {"status":"0200","payment_status":..,"message":..} merged with what the endpoint returns
 * (a "status" or "message" in the answer replaces the envelope's).
 */
public class StubServer {

	public interface Endpoint {
		Object answer(Map<String, String> params, State state);
	}

	private static StubServer running;

	private final HttpServer http;
	private final State state;
	private final String key;
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private final Gson gson = new Gson();
	/** Test hook: path -> status its next answer carries instead of the endpoint's (see answerNext). */
	private final Map<String, String> nextStatus = new HashMap<String, String>();

	private StubServer(Properties p) throws IOException {
		URI url = URI.create(p.getProperty("valnovel.base.server.url"));
		key = p.getProperty("valnovel.des.key");
		state = State.load();
		state.url = url.toString();
		StartEndpoints.register(this);
		PhotoBookEndpoints.register(this);
		BlogNewsEndpoints.register(this);
		MenuEndpoints.register(this);
		AccountEndpoints.register(this);
		MapScheduleEndpoints.register(this);
		ProfileVideoEndpoints.register(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
		TwitterEndpoints.register(http);
		PhotoBookEndpoints.serveImages(http);
		final String base = url.getPath();
		http.createContext(base, ex -> handle(ex, ex.getRequestURI().getPath().substring(base.length())));
		// Every other files/... address: a picture as it was uploaded there, a plain page for .html,
		// one plain image for .png and .jpg.
		http.createContext(base + "files/", ex -> {
			String path = ex.getRequestURI().getPath().substring(base.length());
			byte[] uploaded;
			synchronized (state) {
				uploaded = state.files.get(path);
			}
			if (uploaded != null) {
				send(ex, "image/jpeg", uploaded);
			} else if (path.endsWith(".html")) {
				send(ex, "text/html; charset=UTF-8",
						("<html><body><p>" + path + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith(".png") || path.endsWith(".jpg")) {
				send(ex, "image/png", png(64, 64, path.hashCode() & 0xffffff));
			} else {
				send(ex, null, null);
			}
		});
		http.start();
	}

	public static synchronized StubServer start() {
		if (running == null) {
			Properties p = new Properties();
			try (InputStream in = StubServer.class.getResourceAsStream("/valnovel.properties")) {
				p.load(in);
				running = new StubServer(p);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return running;
	}

	public void stop() {
		http.stop(0);
		synchronized (StubServer.class) {
			running = null;
		}
	}

	public State state() {
		return state;
	}

	public static void setPaymentStatus(String userId, int status) {
		synchronized (running.state) {
			for (State.User u : running.state.users) {
				if (u.user_id.equals(userId)) {
					u.payment_status = status;
				}
			}
		}
	}

	/** Test hook: the next request of path is answered with this status alone (none for null); its endpoint does not run. */
	public static void answerNext(String path, String status) {
		synchronized (running.state) {
			running.nextStatus.put(path, status);
		}
	}

	/** An endpoint anyone may call. */
	public void on(String path, Endpoint e) {
		endpoints.put(path, e);
	}

	/** An endpoint that needs a matching user_id and user_token; others get status "0403". */
	public void onUser(String path, Endpoint e) {
		on(path, (p, s) -> s.user(p) == null ? map("status", "0403") : e.answer(p, s));
	}

	/** A map for answers; unlike Map.of it keeps order and takes null values (left out of the JSON). */
	public static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	private void handle(HttpExchange ex, String path) throws IOException {
		Endpoint e = endpoints.get(path);
		if (e == null) {
			send(ex, null, null);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), params);
		parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);

		JsonObject json = new JsonObject();
		synchronized (state) {
			State.User user = state.user(params);
			boolean forcing = nextStatus.containsKey(path);
			String forced = nextStatus.remove(path);
			Object answer = forcing ? map("status", forced) : e.answer(params, state);
			if (answer instanceof String) { // a plain page (instruction/*): sent as HTML, not encrypted
				send(ex, "text/html; charset=UTF-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
				return;
			}
			json.addProperty("status", "0200");
			json.addProperty("payment_status", user == null ? 0 : user.payment_status);
			JsonElement tree = gson.toJsonTree(answer);
			if (tree.isJsonObject()) {
				for (Map.Entry<String, JsonElement> f : tree.getAsJsonObject().entrySet()) {
					json.add(f.getKey(), f.getValue());
				}
			}
			if (!json.has("message")) {
				json.addProperty("message", "0200".equals(json.get("status").getAsString()) ? "success" : "error");
			}
			if (forcing && forced == null) {
				json.remove("status");
			}
		}
		send(ex, "text/plain; charset=UTF-8", Des.encrypt(json.toString(), key).getBytes(StandardCharsets.UTF_8));
	}

	/** A PNG image of one colour. */
	static byte[] png(int width, int height, int rgb) throws IOException {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, width, height);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		return png.toByteArray();
	}

	/** Sends body as type, or 404 when body is null. */
	static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Splits on & and the first =; each value is URL-decoded once, when it decodes cleanly. */
	private static void parse(String s, Map<String, String> params) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String value = pair.substring(eq + 1);
			try {
				value = URLDecoder.decode(value, StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				// a bare % that is no escape: keep the value as sent
			}
			params.put(pair.substring(0, eq), value);
		}
	}

	public static void main(String[] args) {
		System.out.println("stub server at " + start().state.url);
	}
}
