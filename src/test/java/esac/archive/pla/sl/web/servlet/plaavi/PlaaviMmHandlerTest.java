/*
 * Checks the PLAAVI job endpoint, which takes a JSON body with a job _id and a list of maps. A
 * valid call on a submittable job answers the id with validation OK and mails the job's owner. It
 * also sets the row to SUBMITTED with a null result and a fresh update_time, after which a second
 * submission is refused. Empty maps, unknown jobs, FINISHED or SUBMITTED jobs and invalid filters
 * each answer 422 with a JSON error.
 */
package esac.archive.pla.sl.web.servlet.plaavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import esac.archive.pla.WebAppTestSupport;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.net.HttpURLConnection;
import java.net.ServerSocket;

import javax.mail.internet.MimeMessage;

import org.json.JSONObject;
import org.junit.Test;

public class PlaaviMmHandlerTest extends WebAppTestSupport {

	private static HttpURLConnection post(String json) throws Exception {
		return request("POST", "/plaavi-mm", json, "Content-Type", "application/json");
	}

	/**
	 * Each refusal must give 422 both as the HTTP status and inside the error object, validation
	 * ERR, and a message containing the given text. The whole JSON is the assertion message.
	 */
	private static void assertRefused(String json, String message) throws Exception {
		HttpURLConnection answer = post(json);
		assertEquals(422, answer.getResponseCode());
		JSONObject error = new JSONObject(body(answer));
		assertEquals("ERR", error.getString("validation"));
		assertEquals(422, error.getJSONObject("error").getInt("code"));
		assertTrue(error.toString(), error.getJSONObject("error").getString("message").contains(message));
	}

	@Test
	public void sampleJobIsMadeMailedAndUpdated() throws Exception {
		// Seeds a stale result and an old update_time, so the checks below prove the handler
		// cleared the result and refreshed the time. RETURNING 1 makes the update yield a value.
		sql("UPDATE plaavi_job SET result = 'old', update_time = '2000-01-01' WHERE job_id = 'job-1' RETURNING 1");
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		GreenMail mail = new GreenMail(new ServerSetup(port, "localhost", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		System.setProperty("mail.smtp.port", String.valueOf(port));
		try {
			HttpURLConnection answer = post("{\"_id\":\"job-1\",\"maps\":[\"1001\"]}");
			assertEquals(200, answer.getResponseCode());
			assertEquals("{\"_id\":\"job-1\",\"validation\":\"OK\"}", body(answer));
			assertTrue(mail.waitForIncomingEmail(10000, 1));
			MimeMessage message = mail.getReceivedMessages()[0];
			assertEquals("alice@localhost", message.getAllRecipients()[0].toString());
			assertTrue(GreenMailUtil.getBody(message).contains("job-1"));
		} finally {
			mail.stop();
		}
		// Joins status, the result or 'null', and whether update_time lies within the last minute,
		// giving e.g. "SUBMITTED null true".
		assertEquals("SUBMITTED null true", sql("SELECT status || ' ' || coalesce(result, 'null') || ' '"
				+ " || (update_time > now() - interval '1 minute') FROM plaavi_job WHERE job_id = 'job-1'"));
		// The same job sent again is now refused because it is already SUBMITTED.
		assertRefused("{\"_id\":\"job-1\",\"maps\":[\"1001\"]}", "status is SUBMITTED");
	}

	@Test
	public void badCallsAnswer422() throws Exception {
		assertRefused("{\"_id\":\"job-1\",\"maps\":[]}", "'maps' can't be null or empty");
		assertRefused("{\"_id\":\"job-9\",\"maps\":[\"1001\"]}", "job-9 not found");
		assertRefused("{\"_id\":\"job-2\",\"maps\":[\"1001\"]}", "status is FINISHED");
		// Moving job-2 to FAILED gets it past the status check, so the next refusal must come from
		// the filters check.
		sql("UPDATE plaavi_job SET status = 'FAILED', filters = '{\"ROI_LON\":\"10\",\"ROI_LAT\":\"20\",\"ROI_WIDTH\":\"2\"}'"
				+ " WHERE job_id = 'job-2' RETURNING 1");
		assertRefused("{\"_id\":\"job-2\",\"maps\":[\"1001\"]}", "filters are invalid");
	}
}
