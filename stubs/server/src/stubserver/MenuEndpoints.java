// Stands in for the artist server's menu screens: SNS, policy, cloud video, photo frames, store,
// feedback, live tool shakes, shares, music, m-radio, and the instruction pages (plain HTML).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;

class MenuEndpoints {

	/** The menu content, read from menu.json (stubs/server/data); paths in it are relative to the server URL. */
	private static final JsonObject DATA = load();

	static void register(StubServer s) {
		for (String[] list : new String[][] {{"sns/index", "sns"}, {"policy/index", "policy"},
				{"video/top", "video"}, {"photoframe/top", "photoframe"}, {"store/top", "store"}}) {
			s.onUser(list[0], (p, state) -> StubServer.map("list", absolute(DATA.getAsJsonArray(list[1]), state)));
		}

		s.onUser("store/write_access_history", (p, state) -> {
			if (find(DATA.getAsJsonArray("store"), "id", p.get("store_id")) == null) {
				return StubServer.map("status", "0001");
			}
			record(state.user(p), "store_visit", p.get("store_id"));
			return null;
		});

		s.onUser("feedback/index", (p, state) -> StubServer.map("detail", DATA.get("feedback")));

		s.onUser("feedback/do_feed_back", (p, state) -> {
			String content = p.get("content");
			if (content == null || content.trim().isEmpty()) {
				return StubServer.map("status", "0003");
			}
			record(state.user(p), "feedback", content);
			return null;
		});

		// Answers the user's shakes so far, this one included.
		s.onUser("shake/save_shake", (p, state) -> {
			int count = number(p.get("shake_count"));
			if (count <= 0) {
				return StubServer.map("status", "0001");
			}
			State.User u = state.user(p);
			record(u, "shake", String.valueOf(count));
			AccountEndpoints.account(u).shake_total += count;
			int total = 0;
			for (String c : u.history.get("shake")) {
				total += Integer.parseInt(c);
			}
			return StubServer.map("shake_total", total);
		});

		// type is one of MATConfig.SHARE_* (1 to 7).
		s.onUser("share/add_history", (p, state) -> {
			int type = number(p.get("type"));
			if (type < 1 || type > 7 || p.get("id") == null) {
				return StubServer.map("status", "0001");
			}
			record(state.user(p), "share", type + ":" + p.get("id"));
			return null;
		});

		// list_type is one of MATConfig.MUSIC_LIST, LIVE_LIST, OFFVOCAL_LIST, DEMO.
		s.onUser("music/album_list", (p, state) -> {
			int type = number(p.get("list_type"));
			if (type < 1) {
				return StubServer.map("status", "0001");
			}
			JsonArray albums = new JsonArray();
			for (JsonElement e : DATA.getAsJsonArray("albums")) {
				JsonObject a = e.getAsJsonObject();
				if (a.get("list_type").getAsInt() == type) {
					albums.add(absolute(a, state));
				}
			}
			return StubServer.map("album_list", albums);
		});

		s.onUser("music/album_detail", (p, state) -> {
			JsonObject album = find(DATA.getAsJsonArray("albums"), "album_id", p.get("album_id"));
			if (album == null) {
				return StubServer.map("status", "0404");
			}
			ArrayList<JsonObject> tracks = new ArrayList<JsonObject>();
			for (JsonElement t : album.getAsJsonArray("tracks")) {
				tracks.add(track(t.getAsJsonObject(), album, state));
			}
			return StubServer.map("music_list", tracks);
		});

		// Lists are kept by user name; a user without a list of their own gets an empty one.
		s.onUser("music/my_play_list", (p, state) -> {
			ArrayList<JsonObject> tracks = new ArrayList<JsonObject>();
			JsonElement ids = DATA.getAsJsonObject("my_play_lists").get(state.user(p).user_name);
			if (ids != null) {
				for (JsonElement id : ids.getAsJsonArray()) {
					for (JsonElement a : DATA.getAsJsonArray("albums")) {
						JsonObject t = find(a.getAsJsonObject().getAsJsonArray("tracks"), "music_id", id.getAsString());
						if (t != null) {
							tracks.add(track(t, a.getAsJsonObject(), state));
						}
					}
				}
			}
			return StubServer.map("music_list", tracks);
		});

		s.onUser("radio/index", (p, state) -> {
			ArrayList<JsonObject> tracks = new ArrayList<JsonObject>();
			for (JsonElement t : DATA.getAsJsonArray("radio")) {
				JsonObject track = absolute(t.getAsJsonObject(), state);
				track.addProperty("music_image", state.url + state.artist_image);
				tracks.add(track);
			}
			return StubServer.map("music_list", tracks);
		});

		// Plain pages that the app shows in a WebView; language is jp or en (anything else reads en).
		for (String page : new String[] {"terms", "privacy", "contact"}) {
			s.on("instruction/" + page, (p, state) -> {
				JsonObject text = DATA.getAsJsonObject("pages").getAsJsonObject(page)
						.getAsJsonObject("jp".equals(p.get("language")) ? "jp" : "en");
				String title = text.get("title").getAsString();
				return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h1>"
						+ title + "</h1><p>" + text.get("body").getAsString() + "</p><p>" + state.artist_name
						+ "</p></body></html>";
			});
		}
	}

	private static JsonObject load() {
		return State.load("/menu.json", JsonObject.class);
	}

	private static void record(State.User u, String kind, String what) {
		u.history.computeIfAbsent(kind, k -> new ArrayList<String>()).add(what);
	}

	/** The number in s, or -1 when s is none. */
	private static int number(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static JsonObject find(JsonArray items, String key, String value) {
		for (JsonElement e : items) {
			if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** A track of album as the app's Track reads it. */
	private static JsonObject track(JsonObject t, JsonObject album, State state) {
		JsonObject track = absolute(t, state);
		track.addProperty("album_id", album.get("album_id").getAsInt());
		track.addProperty("music_image", state.url + album.get("album_image").getAsString());
		return track;
	}

	/** Copies of the items with their relative paths made full URLs; nested lists are left out. */
	private static JsonArray absolute(JsonArray items, State state) {
		JsonArray copy = new JsonArray();
		for (JsonElement e : items) {
			copy.add(absolute(e.getAsJsonObject(), state));
		}
		return copy;
	}

	private static JsonObject absolute(JsonObject item, State state) {
		JsonObject copy = new JsonObject();
		for (Map.Entry<String, JsonElement> f : item.entrySet()) {
			String k = f.getKey();
			if (f.getValue().isJsonArray() || k.equals("list_type")) {
				continue;
			}
			boolean path = k.endsWith("_image") || k.endsWith("_url") || k.endsWith("_file") || k.equals("url");
			if (path && !f.getValue().getAsString().startsWith("http")) {
				copy.addProperty(k, state.url + f.getValue().getAsString());
			} else {
				copy.add(k, f.getValue());
			}
		}
		return copy;
	}
}
