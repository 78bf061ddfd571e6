/*
 * Checks HttpClient's encrypted GET and POST calls against a StubServer started once for the
 * class, plus the null result when nothing answers.
 */
package jp.valnovel.android.hsb.net;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubserver.StubServer;

public class HttpClientTest {

	private static StubServer server;

	@BeforeClass
	public static void startServer() {
		server = StubServer.start();
	}

	// Frees the port for Robolectric tests, whose sandbox loads its own StubServer class.
	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void getReturnsDecryptedJson() {
		// The query goes to the top index, and the reply must already be decrypted JSON with
		// status 0200. The json argument is the failure message, so a mismatch prints the body.
		String json = new HttpClient().doGetInEncrypt(jp.valnovel.android.hsb.MATConfig.URL + "top/index",
				"artist_id=1&user_id=1001&user_token=token1001", null);
		assertTrue(json, json.startsWith("{\"status\":\"0200\""));
		assertTrue(json, json.contains("\"user_email\":\"hanako@example.com\""));
	}

	@Test
	public void postReturnsDecryptedJson() {
		HttpClient c = new HttpClient();
		// setPost switches the same call to POST. Registration answers with a transfer_id.
		c.setPost(true);
		String json = c.doGetInEncrypt(jp.valnovel.android.hsb.MATConfig.URL + "user/regist",
				"user_name=poster&os_version=15&device_type=2&device_token=t&artist_id=1", null);
		assertTrue(json, json.startsWith("{\"status\":\"0200\""));
		assertTrue(json, json.contains("\"transfer_id\":"));
	}

	@Test
	public void deadPortGivesNull() {
		// Nothing listens on port 1, so the connection fails, and the client returns null instead
		// of throwing.
		assertNull(new HttpClient().doGetInEncrypt("http://localhost:1/top/index", "artist_id=1", null));
	}
}
