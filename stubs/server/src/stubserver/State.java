// Stands in for the artist server's database: in-memory, seeded from seed.json (stubs/server/data).
package stubserver;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Everything the server keeps. Endpoints run one at a time, holding this object's lock. */
public class State {

	public static class User {
		public String user_id;
		public String user_token;
		public String transfer_id;
		public String user_name;
		public String email;
		public String device_token;
		public String os_version, device_type;
		public int payment_status;
		/** Sections (top/index flag names) whose new content this user has opened. */
		public Set<String> seen = new HashSet<String>();
		/** What the user sent or did, by kind: "feedback", "shake", "share", "store_visit". */
		public Map<String, List<String>> history = new java.util.HashMap<String, List<String>>();
	}

	/** A mail the server would have sent. */
	public static class Mail {
		public String to;
		public String subject;
		public String body;
	}

	/** Base URL of the server (valnovel.base.server.url); image paths below are relative to it. */
	public String url;
	public String artist_name;
	public String artist_image;
	public String top_img;
	public List<String> ng_words;
	/** top/index sections that have new content. */
	public List<String> new_content;
	public List<User> users;
	public List<Mail> mails = new ArrayList<Mail>();
	/** Uploaded pictures by path (files/...), as they were sent. */
	public Map<String, byte[]> files = new java.util.HashMap<String, byte[]>();

	static State load() {
		return load("/seed.json", State.class);
	}

	/** A JSON data file beside the server (on the class path) read as type. */
	static <T> T load(String resource, Class<T> type) {
		try (Reader in = new InputStreamReader(State.class.getResourceAsStream(resource), StandardCharsets.UTF_8)) {
			return new Gson().fromJson(in, type);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The user that user_id and user_token name, or null. */
	public User user(Map<String, String> params) {
		for (User u : users) {
			if (u.user_id.equals(params.get("user_id")) && u.user_token.equals(params.get("user_token"))) {
				return u;
			}
		}
		return null;
	}
}
