/*
 * Drives the /credentials endpoint over HTTP with SUBMIT set to CHECK, LOGIN or LOGOUT, and checks
 * the JSON user record, the session cookie and the error codes. A session is carried between
 * requests by sending the JSESSIONID pair from Set-Cookie back as the Cookie header.
 */
package esac.archive.pla.sl.web.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import esac.archive.pla.WebAppTestSupport;
import esac.archive.pla.sl.web.util.PlaUtils;

import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Test;

public class PlaCredentialsHandlerTest extends WebAppTestSupport {

	private static JSONObject user(HttpURLConnection connection) throws Exception {
		// Each answer wraps the user record as the first object of a "data" array, with every
		// field given as a string.
		return new JSONObject(body(connection)).getJSONArray("data").getJSONObject(0);
	}

	/**
	 * Asserts that a session cookie was set, then keeps only the name=value pair before the first
	 * semicolon so it can be sent back as a Cookie header.
	 */
	private static String cookie(HttpURLConnection connection) {
		String header = connection.getHeaderField("Set-Cookie");
		assertNotNull(header);
		assertTrue(header, header.startsWith("JSESSIONID="));
		return header.split(";")[0];
	}

	@Test
	public void checkWithoutCookieAnswersTheAnonymousUser() throws Exception {
		HttpURLConnection connection = get("/credentials?SUBMIT=CHECK");
		assertEquals(200, connection.getResponseCode());
		JSONObject user = user(connection);
		assertEquals("anonymous", user.getString("USERNAME"));
		assertEquals("false", user.getString("ADMIN_ACTIVE"));
		// Called for its assertions only: even an anonymous check must open a session.
		cookie(connection);
	}

	@Test
	public void loginCheckAndLogout() throws Exception {
		// The password is sent encrypted and encoded by encryptAndEncodeData, then URL-encoded so
		// it survives as a query parameter.
		String password = URLEncoder.encode(PlaUtils.encryptAndEncodeData("alicepw"), "UTF-8");
		HttpURLConnection login = get("/credentials?SUBMIT=LOGIN&USERNAME=alice&PASSWORD=" + password);
		assertEquals(200, login.getResponseCode());
		JSONObject alice = user(login);
		assertEquals("alice@localhost", alice.getString("EMAIL"));
		assertEquals("PR3;2018-07-17", alice.getString("RELEASES"));
		assertEquals("true", alice.getString("PLAAVI_ACTIVE"));
		assertEquals("true", alice.getString("ADMIN_ACTIVE"));
		// The handler answers before it logs the action
		String logged = "SELECT count(*) FROM user_action_log WHERE user_name='alice' AND action='LOGIN'";
		// Polls up to 50 times at 100 ms, about five seconds, and stops as soon as the LOGIN row
		// appears.
		for (int i = 0; i < 50 && ((Number) sql(logged)).longValue() == 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(1L, ((Number) sql(logged)).longValue());

		HttpURLConnection check = get("/credentials?SUBMIT=CHECK", "Cookie", cookie(login));
		assertEquals("alice", user(check).getString("USERNAME"));

		// Logout on the same session answers with the anonymous user again.
		HttpURLConnection logout = get("/credentials?SUBMIT=LOGOUT", "Cookie", cookie(login));
		assertEquals("anonymous", user(logout).getString("USERNAME"));
	}

	@Test
	public void badRequestsAreRefused() throws Exception {
		String wrong = URLEncoder.encode(PlaUtils.encryptAndEncodeData("nope"), "UTF-8");
		// A wrong password gives 401, while a missing USERNAME or an unknown SUBMIT value gives
		// 400.
		assertEquals(401, get("/credentials?SUBMIT=LOGIN&USERNAME=alice&PASSWORD=" + wrong).getResponseCode());
		assertEquals(400, get("/credentials?SUBMIT=LOGIN&PASSWORD=" + wrong).getResponseCode());
		assertEquals(400, get("/credentials?SUBMIT=DANCE").getResponseCode());
	}
}
