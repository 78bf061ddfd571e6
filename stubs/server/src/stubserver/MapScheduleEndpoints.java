// Stands in for the artist server's map and schedule endpoints: friends and spots on the map, the
// schedule list and detail, the user's own schedule, ticket sellers and visits to them.
package stubserver;


import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MapScheduleEndpoints {

	static class Place {
		double latitude;
		double longitude;
	}

	static class Friend extends Place {
		int artist_id;
		String name, image, email, detail, youtube_url, sound_cloud_url, website_url;
		int fans_total, like_total, shake_total, share_flag;
	}

	static class Spot extends Place {
		int spot_id;
		int category_id;
		String spot_name, description, image, share_flag;
	}

	static class Ticket {
		int ticket_site_id;
		String ticket_site_name, ticket_site_url, type;
	}

	static class Schedule {
		int id;
		String title, show_at, place, detail, image;
		int share_flag;
		/** Null when the event has no place on the map. */
		Double latitude, longitude;
		List<Ticket> tickets;
	}

	static class Data {
		Place artist;
		List<Friend> friends;
		List<Spot> spots;
		List<Schedule> schedules;
		/** Schedule ids each user added to their own schedule. */
		Map<String, Set<Integer>> mySchedules = new HashMap<String, Set<Integer>>();
		/** Ticket site ids each user opened, in order. */
		Map<String, List<Integer>> ticketVisits = new HashMap<String, List<Integer>>();
	}

	/** A live on the spots map: category 6, with the schedule's id as spot id. */
	static final int LIVE_CATEGORY = 6;

	private static Data data;

	/** Ticket site ids the user reported opening, oldest first. */
	public static List<Integer> ticketVisits(String userId) {
		synchronized (StubServer.start().state()) {
			return new ArrayList<Integer>(data.ticketVisits.getOrDefault(userId, new ArrayList<Integer>()));
		}
	}

	static void register(StubServer s) {
		data = State.load("/map_schedule.json", Data.class);

		s.onUser("map/artist_friend", (p, state) -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Friend f : data.friends) {
				list.add(StubServer.map("artist_id", f.artist_id, "image", url(state, f.image),
						"latitude", f.latitude, "longitude", f.longitude));
			}
			return StubServer.map("artist_latitude", data.artist.latitude,
					"artist_longitude", data.artist.longitude, "friend_list", list);
		});

		s.onUser("map/friend_detail", (p, state) -> {
			Friend f = friend(p.get("friend_id"));
			if (f == null) {
				return StubServer.map("status", "0404");
			}
			return StubServer.map("top_img_url", state.url + state.top_img, "top_img_version", "style100",
					"version", 1, "artist_image", state.url + state.artist_image,
					"friend_detail", StubServer.map("name", f.name, "image", f.image.isEmpty() ? "" : state.url + f.image,
							"fans_total", f.fans_total, "like_total", f.like_total, "shake_total", f.shake_total,
							"share_flag", f.share_flag, "email", f.email, "detail", f.detail,
							"youtube_url", f.youtube_url, "sound_cloud_url", f.sound_cloud_url,
							"website_url", f.website_url));
		});

		// The seeded spots, then each schedule that has a place on the map as a live.
		s.onUser("map/artist_spot", (p, state) -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Spot sp : data.spots) {
				list.add(StubServer.map("spot_id", sp.spot_id, "category_id", sp.category_id,
						"latitude", sp.latitude, "longitude", sp.longitude, "spot_name", sp.spot_name));
			}
			for (Schedule sc : data.schedules) {
				if (sc.latitude != null) {
					list.add(StubServer.map("spot_id", sc.id, "category_id", LIVE_CATEGORY,
							"latitude", sc.latitude, "longitude", sc.longitude, "spot_name", sc.title));
				}
			}
			return StubServer.map("artist_latitude", data.artist.latitude,
					"artist_longitude", data.artist.longitude, "spot_list", list);
		});

		s.onUser("map/spot_detail", (p, state) -> {
			for (Spot sp : data.spots) {
				if (String.valueOf(sp.spot_id).equals(p.get("spot_id"))) {
					return StubServer.map("spot_detail", StubServer.map("spot_id", sp.spot_id,
							"category_id", sp.category_id, "latitude", sp.latitude, "longitude", sp.longitude,
							"spot_name", sp.spot_name, "description", sp.description,
							"image_url", url(state, sp.image), "share_flag", sp.share_flag));
				}
			}
			return StubServer.map("status", "0404");
		});

		// Soonest first; opening the list counts as seeing the schedule's new content.
		s.onUser("schedule/index", (p, state) -> {
			state.user(p).seen.add("schedule");
			List<Schedule> sorted = new ArrayList<Schedule>(data.schedules);
			sorted.sort(Comparator.comparing(sc -> sc.show_at));
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Schedule sc : sorted) {
				list.add(StubServer.map("id", sc.id, "title", sc.title,
						"date", sc.show_at.substring(0, 10).replace('-', '/'), "image_url", url(state, sc.image)));
			}
			return StubServer.map("list", list);
		});

		s.onUser("schedule/schedule_detail", (p, state) -> {
			Schedule sc = schedule(p.get("artist_schedule_id"));
			if (sc == null) {
				return StubServer.map("status", "0404");
			}
			boolean added = mine(p).contains(sc.id);
			return StubServer.map("title", sc.title, "show_at", sc.show_at, "place", sc.place,
					"detail", sc.detail, "image", sc.image.isEmpty() ? "" : state.url + sc.image,
					"can_add_schedule", added ? 0 : 1, "share_flag", sc.share_flag, "ticket", sc.tickets.size(),
					"artist_name", state.artist_name, "artist_image", state.url + state.artist_image);
		});

		s.onUser("schedule/add_to_my_schedule", (p, state) -> {
			Schedule sc = schedule(p.get("artist_schedule_id"));
			if (sc == null) {
				return StubServer.map("status", "0001");
			}
			return mine(p).add(sc.id) ? null : StubServer.map("status", "0007");
		});

		s.onUser("schedule/ticket", (p, state) -> {
			Schedule sc = schedule(p.get("schedule_id"));
			return sc == null ? StubServer.map("status", "0404") : StubServer.map("ticket", sc.tickets);
		});

		s.onUser("schedule/access_ticket_site", (p, state) -> {
			for (Schedule sc : data.schedules) {
				for (Ticket t : sc.tickets) {
					if (String.valueOf(t.ticket_site_id).equals(p.get("ticket_site_id"))) {
						data.ticketVisits.computeIfAbsent(p.get("user_id"), k -> new ArrayList<Integer>())
								.add(t.ticket_site_id);
						return null;
					}
				}
			}
			return StubServer.map("status", "0001");
		});
	}

	private static String url(State state, String path) {
		return path == null || path.isEmpty() ? null : state.url + path;
	}

	private static Friend friend(String id) {
		for (Friend f : data.friends) {
			if (String.valueOf(f.artist_id).equals(id)) {
				return f;
			}
		}
		return null;
	}

	private static Schedule schedule(String id) {
		for (Schedule sc : data.schedules) {
			if (String.valueOf(sc.id).equals(id)) {
				return sc;
			}
		}
		return null;
	}

	private static Set<Integer> mine(Map<String, String> p) {
		return data.mySchedules.computeIfAbsent(p.get("user_id"), k -> new HashSet<Integer>());
	}
}
