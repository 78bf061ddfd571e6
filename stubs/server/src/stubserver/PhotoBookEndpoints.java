// Stands in for the artist server's photo book: the photo list, one photo with its neighbours,
// likes (of photos and blog posts, paid with the user's coins), comments, and the photos' image files.
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoBookEndpoints {

	public static final int LIKE_BLOG = 1, LIKE_PHOTO = 2;
	/** Likes one user may give one object. */
	public static final int MAX_LIKES = 50;

	public static class Photo {
		public int photobook_id, width, height;
		/** Seeded likes by user id. */
		public Map<String, Integer> likes;
	}

	public static class Comment {
		public int comment_id, photobook_id;
		/** Null for the artist's comments. */
		public String user_id;
		public boolean artist;
		public String comment, posted_time;
	}

	/** Seeded from photobook.json; photos newest first, comments oldest first. */
	static class Data {
		int comment_page;
		String default_icon;
		List<Photo> photos;
		List<Comment> comments;
	}

	private static Data data;
	/** Likes by user id, per object "type:id". */
	private static final Map<String, Map<String, Integer>> likes = new HashMap<String, Map<String, Integer>>();

	static void register(StubServer s) {
		data = State.load("/photobook.json", Data.class);
		likes.clear();
		for (Photo ph : data.photos) {
			likes(LIKE_PHOTO, ph.photobook_id).putAll(ph.likes);
		}

		s.onUser("photobook/top", (p, state) -> {
			int offset = number(p.get("offset"));
			int limit = number(p.get("limit"));
			if (offset < 0 || limit < 1) {
				return StubServer.map("status", "0001");
			}
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (int i = offset; i < Math.min(offset + limit, data.photos.size()); i++) {
				list.add(piece(data.photos.get(i), state));
			}
			return StubServer.map("photoBookItemPiece_list", list);
		});

		s.onUser("photobook/detail", (p, state) -> {
			int i = index(number(p.get("photobook_id")));
			if (i < 0) {
				return StubServer.map("status", "0404");
			}
			Photo ph = data.photos.get(i);
			Map<String, Integer> l = likes(LIKE_PHOTO, ph.photobook_id);
			Map<String, Object> current = piece(ph, state);
			current.put("like_total", total(l));
			current.put("comment_total", comments(ph.photobook_id).size());
			current.put("user_like_num", l.getOrDefault(state.user(p).user_id, 0));
			return StubServer.map("photoBookDetail", StubServer.map(
					"currentPhotoBookItemDetail", current,
					"previousPhotoBookItemDetail", i > 0 ? piece(data.photos.get(i - 1), state) : null,
					"nextPhotoBookItemDetail", i + 1 < data.photos.size() ? piece(data.photos.get(i + 1), state) : null,
					"userCoin", AccountEndpoints.account(state.user(p)).coin_total));
		});

		// Each like costs one coin; a user gives one object at most MAX_LIKES.
		s.onUser("like/add", (p, state) -> {
			int type = number(p.get("like_type"));
			int id = number(p.get("object_id"));
			int n = number(p.get("like_num"));
			if (n < 1 || !(type == LIKE_PHOTO && index(id) >= 0 || type == LIKE_BLOG && BlogNewsEndpoints.blog(id) != null)) {
				return StubServer.map("status", "0001");
			}
			State.User u = state.user(p);
			AccountEndpoints.Account a = AccountEndpoints.account(u);
			Map<String, Integer> l = likes(type, id);
			int mine = l.getOrDefault(u.user_id, 0) + n;
			if (n > a.coin_total || mine > MAX_LIKES) {
				return StubServer.map("status", "0007");
			}
			a.coin_total -= n;
			a.like_total += n;
			l.put(u.user_id, mine);
			return StubServer.map("user_coin_num", a.coin_total, "user_like_num", mine, "object_like_num", total(l));
		});

		// A page of comment_page comments, oldest first, ending offset comments before the newest.
		s.onUser("photobook/comment_list", (p, state) -> {
			int id = number(p.get("photobook_id"));
			if (index(id) < 0) {
				return StubServer.map("status", "0001");
			}
			int offset = p.get("offset") == null ? 0 : number(p.get("offset"));
			List<Comment> all = comments(id);
			int end = all.size() - offset;
			List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
			for (int i = Math.max(0, end - data.comment_page); i < end; i++) {
				Comment c = all.get(i);
				State.User author = c.artist ? null : user(c.user_id, state);
				String icon = author == null ? null : AccountEndpoints.account(author).icon;
				page.add(StubServer.map("comment_id", String.valueOf(c.comment_id),
						"user_id", c.user_id,
						"artist_id", c.artist ? p.get("artist_id") : null,
						"comment", c.comment,
						"posted_time", c.posted_time,
						"user_photo", author == null ? null : state.url + (icon == null ? data.default_icon : icon),
						"username", author == null ? null : author.user_name));
			}
			return StubServer.map("artist_name", state.artist_name, "artist_image", state.url + state.artist_image,
					"comment", page);
		});

		s.onUser("photobook/add_comment", (p, state) -> {
			int id = number(p.get("photobook_id"));
			String text = p.get("comment");
			if (index(id) < 0 || text == null || text.trim().isEmpty()) {
				return StubServer.map("status", "0003");
			}
			Comment c = new Comment();
			c.comment_id = data.comments.isEmpty() ? 1 : data.comments.get(data.comments.size() - 1).comment_id + 1;
			c.photobook_id = id;
			c.user_id = state.user(p).user_id;
			c.comment = text;
			c.posted_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			data.comments.add(c);
			return StubServer.map("comment_id", String.valueOf(c.comment_id));
		});

		// Users may remove only their own comments.
		s.onUser("photobook/remove_comment", (p, state) -> {
			for (Comment c : data.comments) {
				if (String.valueOf(c.comment_id).equals(p.get("comment_id"))
						&& String.valueOf(c.photobook_id).equals(p.get("photobook_id"))
						&& state.user(p).user_id.equals(c.user_id)) {
					data.comments.remove(c);
					return null;
				}
			}
			return StubServer.map("status", "0001");
		});
	}

	/** Serves files/photobook/<id>.png: an image of the photo's size. */
	static void serveImages(HttpServer http) {
		http.createContext("/files/photobook/", ex -> {
			String name = ex.getRequestURI().getPath().substring("/files/photobook/".length());
			int i = name.endsWith(".png") ? index(number(name.substring(0, name.length() - 4))) : -1;
			Photo ph = i < 0 ? null : data.photos.get(i);
			StubServer.send(ex, "image/png", ph == null ? null : StubServer.png(ph.width, ph.height, ph.photobook_id * 0x10305 & 0xffffff));
		});
	}

	/** Likes by user id of one object; change it only while holding the server's state lock. */
	public static Map<String, Integer> likes(int type, int id) {
		return likes.computeIfAbsent(type + ":" + id, k -> new HashMap<String, Integer>());
	}

	static int total(Map<String, Integer> likesByUser) {
		int sum = 0;
		for (int n : likesByUser.values()) {
			sum += n;
		}
		return sum;
	}

	/** The comments of a photo, oldest first (a copy). */
	public static List<Comment> comments(int photobookId) {
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : data.comments) {
			if (c.photobook_id == photobookId) {
				list.add(c);
			}
		}
		return list;
	}

	private static Map<String, Object> piece(Photo ph, State state) {
		return StubServer.map("photobook_id", ph.photobook_id,
				"image_url", state.url + "files/photobook/" + ph.photobook_id + ".png");
	}

	private static int index(int photobookId) {
		for (int i = 0; i < data.photos.size(); i++) {
			if (data.photos.get(i).photobook_id == photobookId) {
				return i;
			}
		}
		return -1;
	}

	private static State.User user(String userId, State state) {
		for (State.User u : state.users) {
			if (u.user_id.equals(userId)) {
				return u;
			}
		}
		return null;
	}

	/** The number in s, or -1 when s is none. */
	static int number(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
