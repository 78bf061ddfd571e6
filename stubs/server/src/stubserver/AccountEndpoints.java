// Stands in for the artist server's account endpoints: the account page, name, description, icon
// and photos, settings, mail address and password, membership and coin purchases, others' pages.
package stubserver;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class AccountEndpoints {

	/** What these endpoints keep, seeded from account.json; image paths are relative to the server URL. */
	public static class Data {
		public String premium_url;
		public String default_icon;
		/** The membership's in-app product id. */
		public String member_sku;
		/** A level is the number of these steps a total has reached (0..5). */
		public int[] level_steps;
		public int max_photos;
		public List<Prop> props;
		/** Accounts of the seeded users, by user id; other users start empty. */
		public Map<String, Account> accounts;
	}

	public static class Prop {
		public String props_id, props_name, props_price, props_image;
		public int coins;
	}

	public static class Photo {
		public String photo_id, photo_url;
	}

	public static class Account {
		public String description = "";
		public String icon;
		/** Null until the user sets one; until then the transfer id is the current password. */
		public String password;
		public List<Photo> photos = new ArrayList<Photo>();
		public int purchase_days, like_total, shake_total, talk_total, share_total, coin_total;
		public int push_set = 1, facebook, twitter;
	}

	private static Data data;
	private static final Map<State.User, Account> accounts = new IdentityHashMap<State.User, Account>();
	/** Purchase tokens already counted: each purchase is granted once. */
	private static final Set<String> usedTokens = new HashSet<String>();
	private static int lastId = 1000;

	/** The user's account; change it only while holding the server's state lock. */
	public static Account account(State.User u) {
		Account a = accounts.get(u);
		if (a == null) {
			Account seeded = data.accounts.get(u.user_id);
			a = seeded == null ? new Account() : new Gson().fromJson(new Gson().toJson(seeded), Account.class);
			accounts.put(u, a);
		}
		return a;
	}

	static void register(StubServer s) {
		data = State.load("/account.json", Data.class);

		s.onUser("account/top", (p, state) -> {
			State.User u = state.user(p);
			Account a = account(u);
			List<Photo> photos = new ArrayList<Photo>();
			for (Photo ph : a.photos) {
				photos.add(photo(ph.photo_id, state.url + ph.photo_url));
			}
			int[] totals = { a.purchase_days, a.like_total, a.shake_total, a.talk_total, a.share_total };
			int[] levels = new int[5];
			int sum = 0;
			for (int i = 0; i < 5; i++) {
				for (int step : data.level_steps) {
					if (totals[i] >= step) {
						levels[i]++;
					}
				}
				sum += levels[i];
			}
			return StubServer.map(
					"icon", state.url + (a.icon == null ? data.default_icon : a.icon),
					"user_name", u.user_name,
					"description", a.description,
					"premium_url", state.url + data.premium_url,
					"user_email", u.email,
					"photo_list", photos,
					"level", StubServer.map("user_purchase_level", levels[0], "user_like_level", levels[1],
							"user_shake_level", levels[2], "user_talk_level", levels[3], "user_share_level", levels[4],
							"level_total", sum),
					"total", StubServer.map("user_purchase_days", a.purchase_days, "user_like_total", a.like_total,
							"user_shake_total", a.shake_total, "user_talk_total", a.talk_total,
							"user_share_total", a.share_total, "user_coin_total", a.coin_total));
		});

		s.onUser("account/update_username", (p, state) -> {
			String name = p.get("user_name");
			if (name == null || name.trim().isEmpty()) {
				return StubServer.map("status", "0003");
			}
			if (ngWord(name, state) != null) {
				return StubServer.map("status", "0013");
			}
			state.user(p).user_name = name;
			return StubServer.map("user_name", name);
		});

		// The server keeps the description with its NG words masked, and answers what it kept.
		s.onUser("account/update_description", (p, state) -> {
			String d = p.get("description");
			if (d == null) {
				return StubServer.map("status", "0003");
			}
			for (String w; (w = ngWord(d, state)) != null;) {
				int i = d.toLowerCase(Locale.ROOT).indexOf(w.toLowerCase(Locale.ROOT));
				d = d.substring(0, i) + "*".repeat(w.length()) + d.substring(i + w.length());
			}
			account(state.user(p)).description = d;
			return StubServer.map("description", d);
		});

		s.onUser("user/save_user_image", (p, state) -> {
			State.User u = state.user(p);
			if (!isImage(p.get("stream"))) {
				return StubServer.map("status", "0001");
			}
			Account a = account(u);
			a.icon = "files/icons/" + u.user_id + "_" + (++lastId) + ".jpg";
			state.files.put(a.icon, Base64.getMimeDecoder().decode(p.get("stream")));
			return StubServer.map("icon", state.url + a.icon);
		});

		s.onUser("account/upload_photo", (p, state) -> {
			State.User u = state.user(p);
			Account a = account(u);
			if (!isImage(p.get("stream"))) {
				return StubServer.map("status", "0001");
			}
			if (a.photos.size() >= data.max_photos) {
				return StubServer.map("status", "0007");
			}
			String id = String.valueOf(++lastId);
			String path = "files/photos/" + u.user_id + "_" + id + ".jpg";
			a.photos.add(photo(id, path));
			state.files.put(path, Base64.getMimeDecoder().decode(p.get("stream")));
			return StubServer.map("photo_id", id, "photo_url", state.url + path);
		});

		s.onUser("account/remove_photo", (p, state) -> {
			List<Photo> photos = account(state.user(p)).photos;
			for (Photo ph : photos) {
				if (ph.photo_id.equals(p.get("photo_id"))) {
					photos.remove(ph);
					return null;
				}
			}
			return StubServer.map("status", "0001");
		});

		s.onUser("account/friend_info", (p, state) -> {
			for (State.User f : state.users) {
				if (f.user_id.equals(p.get("friend_id"))) {
					Account a = account(f);
					return StubServer.map("icon", state.url + (a.icon == null ? data.default_icon : a.icon),
							"user_name", f.user_name, "description", a.description);
				}
			}
			return StubServer.map("status", "0002");
		});

		s.onUser("account/setting", (p, state) -> StubServer.map("push_set", account(state.user(p)).push_set));

		// change_type 1 push, 2 Facebook link, 3 Twitter link; change_value 0 off, 1 on.
		s.onUser("account/update_setting", (p, state) -> {
			Account a = account(state.user(p));
			String type = p.get("change_type");
			String value = p.get("change_value");
			if (!"0".equals(value) && !"1".equals(value)) {
				return StubServer.map("status", "0001");
			}
			int v = Integer.parseInt(value);
			if ("1".equals(type)) {
				a.push_set = v;
			} else if ("2".equals(type)) {
				a.facebook = v;
			} else if ("3".equals(type)) {
				a.twitter = v;
			} else {
				return StubServer.map("status", "0001");
			}
			return StubServer.map("push_set", a.push_set);
		});

		s.onUser("account/email", (p, state) -> StubServer.map("email", state.user(p).email));

		s.onUser("account/update_email", (p, state) -> {
			String mail = p.get("new_email");
			if (mail == null || mail.trim().isEmpty()) {
				return StubServer.map("status", "0003");
			}
			for (State.User other : state.users) {
				if (mail.equalsIgnoreCase(other.email)) {
					return StubServer.map("status", "0006");
				}
			}
			state.user(p).email = mail;
			return StubServer.map("email", mail);
		});

		s.onUser("account/password", (p, state) ->
				StubServer.map("password_set", account(state.user(p)).password == null ? 0 : 1));

		s.onUser("account/update_password", (p, state) -> {
			State.User u = state.user(p);
			Account a = account(u);
			String pre = p.get("pre_password");
			String next = p.get("new_password");
			if (pre == null || next == null || next.isEmpty()) {
				return StubServer.map("status", "0003");
			}
			if (!pre.equals(a.password == null ? u.transfer_id : a.password)) {
				return StubServer.map("status", "0005");
			}
			a.password = next;
			return null;
		});

		s.onUser("props/top", (p, state) -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Prop pr : data.props) {
				list.add(StubServer.map("props_id", pr.props_id, "props_name", pr.props_name,
						"props_price", pr.props_price, "props_image", state.url + pr.props_image));
			}
			return StubServer.map("list", list);
		});

		s.onUser("props/purchase", (p, state) -> {
			for (Prop pr : data.props) {
				if (pr.props_id.equals(p.get("product_id"))) {
					if (!newToken(p.get("purchase_token"))) {
						return StubServer.map("status", "0007");
					}
					Account a = account(state.user(p));
					a.coin_total += pr.coins;
					return StubServer.map("coin_total", a.coin_total);
				}
			}
			return StubServer.map("status", "0001");
		});

		s.onUser("account/purchase_member", (p, state) -> {
			if (!data.member_sku.equals(p.get("product_id"))) {
				return StubServer.map("status", "0001");
			}
			if (!newToken(p.get("purchase_token"))) {
				return StubServer.map("status", "0007");
			}
			state.user(p).payment_status = 1;
			return null;
		});
	}

	private static Photo photo(String id, String url) {
		Photo ph = new Photo();
		ph.photo_id = id;
		ph.photo_url = url;
		return ph;
	}

	private static boolean newToken(String token) {
		return token != null && !token.isEmpty() && usedTokens.add(token);
	}

	/** The first NG word text contains (any case), or null. */
	private static String ngWord(String text, State state) {
		for (String w : state.ng_words) {
			if (text.toLowerCase(Locale.ROOT).contains(w.toLowerCase(Locale.ROOT))) {
				return w;
			}
		}
		return null;
	}

	/** Whether stream is non-empty Base64, as the app sends pictures. */
	private static boolean isImage(String stream) {
		try {
			return stream != null && Base64.getMimeDecoder().decode(stream).length > 0;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
