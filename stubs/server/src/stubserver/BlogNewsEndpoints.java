// Stands in for the artist server's blog and news: the lists and one post or news item each.
package stubserver;


import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BlogNewsEndpoints {

	public static class Blog {
		public int id, share_flag;
		/** "yyyy-MM-dd HH:mm:ss". */
		public String begin_at;
		public String title, image, description;
		/** Seeded likes by user id. */
		public Map<String, Integer> likes;
	}

	public static class News {
		public int id;
		public String title, date, image, description;
	}

	/** Seeded from blog_news.json, newest first; image paths are relative to the server URL. */
	static class Data {
		List<Blog> blogs;
		List<News> news;
	}

	private static Data data;

	static void register(StubServer s) {
		data = State.load("/blog_news.json", Data.class);
		for (Blog b : data.blogs) {
			PhotoBookEndpoints.likes(PhotoBookEndpoints.LIKE_BLOG, b.id).putAll(b.likes);
		}

		// Opening a list counts as seeing its new content (the top/index flag).
		s.onUser("blog/top", (p, state) -> {
			state.user(p).seen.add("blog");
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Blog b : data.blogs) {
				list.add(StubServer.map("id", b.id, "title", b.title,
						"date", b.begin_at.substring(0, 10).replace('-', '/'), "image_url", url(b.image, state)));
			}
			return StubServer.map("list", list);
		});

		s.onUser("blog/detail", (p, state) -> {
			Blog b = blog(PhotoBookEndpoints.number(p.get("blog_id")));
			if (b == null) {
				return StubServer.map("status", "0404");
			}
			State.User u = state.user(p);
			Map<String, Integer> likes = PhotoBookEndpoints.likes(PhotoBookEndpoints.LIKE_BLOG, b.id);
			return StubServer.map("artist_name", state.artist_name, "artist_image", state.url + state.artist_image,
					"detail", StubServer.map("title", b.title, "description", b.description, "begin_at", b.begin_at,
							"image_url", url(b.image, state),
							"like_num", String.valueOf(PhotoBookEndpoints.total(likes)),
							"user_like_num", String.valueOf(likes.getOrDefault(u.user_id, 0)),
							"user_coin", AccountEndpoints.account(u).coin_total,
							"share_flag", b.share_flag));
		});

		s.onUser("news/news_top", (p, state) -> {
			state.user(p).seen.add("news");
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (News n : data.news) {
				list.add(StubServer.map("id", n.id, "title", n.title, "date", n.date, "image_url", url(n.image, state)));
			}
			return StubServer.map("list", list);
		});

		s.onUser("news/news_detail", (p, state) -> {
			for (News n : data.news) {
				if (String.valueOf(n.id).equals(p.get("news_id"))) {
					return StubServer.map("detail", StubServer.map("id", n.id, "title", n.title, "date", n.date,
							"image_url", url(n.image, state), "description", n.description));
				}
			}
			return StubServer.map("status", "0404");
		});
	}

	public static Blog blog(int id) {
		for (Blog b : data.blogs) {
			if (b.id == id) {
				return b;
			}
		}
		return null;
	}

	/** The full URL of an image path; none (null) for an empty one. */
	private static String url(String path, State state) {
		return path == null || path.isEmpty() ? null : state.url + path;
	}
}
