// Stands in for the artist server's start-up endpoints: registration, transfer id, data move, top menu.
package stubserver;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;

class StartEndpoints {

	static void register(StubServer s) {
		s.on("user/regist", (p, state) -> {
			String name = p.get("user_name");
			for (String w : state.ng_words) {
				if (name.toLowerCase(Locale.ROOT).contains(w.toLowerCase(Locale.ROOT))) {
					return StubServer.map("status", "0013");
				}
			}
			State.User u = new State.User();
			u.user_id = String.valueOf(1001 + state.users.size());
			u.user_token = newToken();
			u.transfer_id = newToken().substring(0, 12).toUpperCase(Locale.ROOT);
			u.user_name = name;
			u.device_token = p.get("device_token");
			u.os_version = p.get("os_version");
			u.device_type = p.get("device_type");
			state.users.add(u);
			return userAnswer(u, state);
		});

		s.on("user/forget_transfer_id", (p, state) -> {
			for (State.User u : state.users) {
				if (p.get("email").equals(u.email)) {
					State.Mail m = new State.Mail();
					m.to = u.email;
					m.subject = p.get("app_name") + ": transfer ID";
					m.body = "Your transfer ID is " + u.transfer_id;
					state.mails.add(m);
					return null;
				}
			}
			return StubServer.map("status", "0018");
		});

		s.on("account/check_transfer_id", (p, state) ->
				byTransferId(p.get("transfer_id"), state) == null ? StubServer.map("status", "0012") : null);

		// The account moves to this device: a new token, so the old device's session ends.
		s.on("account/move_data", (p, state) -> {
			State.User u = byTransferId(p.get("transfer_id"), state);
			if (u == null) {
				return StubServer.map("status", "0002");
			}
			u.user_token = newToken();
			u.device_token = p.get("device_token");
			return userAnswer(u, state);
		});

		s.onUser("top/index", (p, state) -> {
			State.User u = state.user(p);
			Map<String, Object> m = StubServer.map(
					"artist_name", state.artist_name,
					"artist_image", state.url + state.artist_image,
					"top_img_url", state.url + state.top_img,
					"user_email", u.email);
			// A section is flagged 1 while the user has not opened its new content; absent reads 0.
			for (String section : state.new_content) {
				if (!u.seen.contains(section)) {
					m.put(section, 1);
				}
			}
			return m;
		});
	}

	private static Map<String, Object> userAnswer(State.User u, State state) {
		return StubServer.map("user_id", u.user_id, "user_token", u.user_token,
				"transfer_id", u.transfer_id, "top_img_url", state.url + state.top_img);
	}

	private static State.User byTransferId(String id, State state) {
		for (State.User u : state.users) {
			if (u.transfer_id.equals(id)) {
				return u;
			}
		}
		return null;
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
