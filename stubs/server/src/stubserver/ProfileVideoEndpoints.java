// Stands in for the artist server's profile and video endpoints: the artist's profile and
// discography, the video player's catalogue, and each user's purchased videos in the user's order.
package stubserver;

import com.google.gson.Gson;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ProfileVideoEndpoints {

	/** What these endpoints keep, seeded from profile_video.json. */
	public static class Data {
		public String top_img_version;
		public Artist artist;
		public List<Disc> discography;
		public List<Video> videos;
		/** Purchased video ids per user id, in the order the user chose. */
		public Map<String, List<Integer>> owned;
	}

	/** Profile fields; a link left "" is one the artist has not set. */
	public static class Artist {
		public String image, share, youtube_url, sound_cloud_url, website_url, wikipedia_url, detail;
		/** Start of the fan club (yyyy-MM-dd): "days" counts from it. */
		public String since;
		public int like_total;
		public int shake_num;
	}

	public static class Disc {
		public int id;
		public String title, date, image;
	}

	public static class Video {
		public int video_id;
		public String title, image;
		public int rentCoin, purchaseCoin;
	}

	private static class SortItem {
		int order_by;
		Integer video_id;
	}

	private static Data data;

	/** The live data; change it only while holding the server's state lock. */
	public static Data data() {
		return data;
	}

	/** Gives the user these purchased videos, in this order (a purchase is made outside the app). */
	public static void setOwnedVideos(StubServer s, String userId, Integer... videoIds) {
		synchronized (s.state()) {
			data.owned.put(userId, new ArrayList<Integer>(List.of(videoIds)));
		}
	}

	static void register(StubServer s) {
		data = State.load("/profile_video.json", Data.class);

		s.onUser("profile/top", (p, state) -> {
			Artist a = data.artist;
			return StubServer.map(
					"top_img_url", state.url + state.top_img,
					"top_img_version", data.top_img_version,
					"version", 1,
					"artist_image", state.url + state.artist_image,
					"artist", StubServer.map(
							"fans_count", state.users.size(),
							"days", ChronoUnit.DAYS.between(LocalDate.parse(a.since), LocalDate.now()),
							"shake_num", a.shake_num,
							"artist_name", state.artist_name,
							"image", state.url + a.image,
							"share", a.share,
							"youtube_url", a.youtube_url,
							"sound_cloud_url", a.sound_cloud_url,
							"website_url", a.website_url,
							"wikipedia_url", a.wikipedia_url,
							"detail", a.detail,
							"like_total", a.like_total));
		});

		s.onUser("profile/discography_list", (p, state) -> {
			List<Object> list = new ArrayList<Object>();
			for (Disc d : data.discography) {
				list.add(StubServer.map("id", d.id, "title", d.title, "date", d.date, "image_url", state.url + d.image));
			}
			return StubServer.map("list", list);
		});

		s.onUser("videoplayer/top", (p, state) -> {
			List<Object> list = new ArrayList<Object>();
			for (Video v : data.videos) {
				list.add(StubServer.map("title", v.title, "image_url", state.url + v.image,
						"rentCoin", v.rentCoin, "purchaseCoin", v.purchaseCoin));
			}
			return StubServer.map("video_player", list);
		});

		s.onUser("videoplayer/user_video", (p, state) -> {
			List<Object> list = new ArrayList<Object>();
			for (Integer id : data.owned.getOrDefault(p.get("user_id"), List.of())) {
				Video v = video(id);
				list.add(StubServer.map("video_id", v.video_id, "title", v.title, "image_url", state.url + v.image));
			}
			return StubServer.map("video_list", list);
		});

		// "sort" is a JSON array of {order_by, video_id} naming each of the user's videos once;
		// the videos are kept in ascending order_by from then on.
		s.onUser("video/sort_user_video_list", (p, state) -> {
			List<Integer> owned = data.owned.getOrDefault(p.get("user_id"), List.of());
			SortItem[] items;
			try {
				items = new Gson().fromJson(p.get("sort"), SortItem[].class);
			} catch (RuntimeException e) {
				items = null;
			}
			if (items == null || items.length != owned.size()) {
				return StubServer.map("status", "0001");
			}
			HashSet<Integer> named = new HashSet<Integer>();
			for (SortItem i : items) {
				if (i == null || !owned.contains(i.video_id) || !named.add(i.video_id)) {
					return StubServer.map("status", "0001");
				}
			}
			List<SortItem> sorted = new ArrayList<SortItem>(List.of(items));
			sorted.sort((x, y) -> Integer.compare(x.order_by, y.order_by));
			List<Integer> order = new ArrayList<Integer>();
			for (SortItem i : sorted) {
				order.add(i.video_id);
			}
			data.owned.put(p.get("user_id"), order);
			return null;
		});
	}

	private static Video video(int id) {
		for (Video v : data.videos) {
			if (v.video_id == id) {
				return v;
			}
		}
		throw new IllegalStateException("no video " + id);
	}
}
