/*
 * Checks the asynchronous data endpoint end to end. An authenticated REP_MAP request answers a
 * numeric request id. The background job then sets the async_request row to alice, her mail and
 * DONE, mails her the name of the output file, and logs the action. An anonymous request is
 * refused with 400 and a plain message. A local SMTP server is started on a free port, and
 * mail.smtp.port is set to that port before the request.
 */
package esac.archive.pla.sl.web.servlet.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import esac.archive.pla.WebAppTestSupport;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

public class PlaAsyncDataHandlerTest extends WebAppTestSupport {

	@Test
	public void aliceGetsAnIdAndAMailNamingTheOutput() throws Exception {
		int port;
		// Port 0 lets the OS pick a free port. The socket closes at once so GreenMail can bind
		// that number.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		GreenMail mail = new GreenMail(new ServerSetup(port, "localhost", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		System.setProperty("mail.smtp.port", String.valueOf(port));
		try {
			HttpURLConnection answer = get("/aio/async-data?ProductType=REP_MAP&MAP_OID=1001&ROI_LON=10",
					"Authorization", PlaDataHandlerTest.basic("alice:alicepw"));
			assertEquals(200, answer.getResponseCode());
			int id = Integer.parseInt(body(answer).trim());
			String row = "SELECT user_name || ' ' || email || ' ' || status FROM async_request WHERE id = " + id;
			// The job finishes after the answer, so the row is polled up to 100 times at 100 ms,
			// about 10 s. The assert below then shows the last value if DONE never came.
			for (int i = 0; i < 100 && !"alice alice@localhost DONE".equals(sql(row)); i++) {
				Thread.sleep(100);
			}
			assertEquals("alice alice@localhost DONE", sql(row));
			assertTrue(mail.waitForIncomingEmail(10000, 1));
			MimeMessage message = mail.getReceivedMessages()[0];
			assertEquals("alice@localhost", message.getAllRecipients()[0].toString());
			String location = (String) sql("SELECT location FROM async_request WHERE id = " + id);
			// The mail must name only the file name of the stored location, not its full path.
			assertTrue(GreenMailUtil.getBody(message).contains(new File(location).getName()));
			PlaDataHandlerTest.awaitActions("alice", "ASYNC_DATA_REQUEST", 1);
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			mail.stop();
		}

		HttpURLConnection anonymous = get("/aio/async-data?ProductType=REP_MAP&MAP_OID=1001");
		assertEquals(400, anonymous.getResponseCode());
		assertEquals("This task can't be anonymous, please log in!", body(anonymous).trim());
	}
}
