/*
 * Checks the synchronous data endpoint. Loose product types such as BEAM answer one FITS
 * attachment named type_oid. REP_MAP answers a TAR holding a single FITS entry whose text echoes
 * the parameters. Basic-auth callers are logged under their own names and other callers as
 * "anonymous". An unknown ProductType answers 400 with a plain message. The static helpers
 * awaitActions and basic are also used by the other handler tests of this package.
 */
package esac.archive.pla.sl.web.servlet.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import esac.archive.pla.WebAppTestSupport;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.junit.Test;

public class PlaDataHandlerTest extends WebAppTestSupport {

	/** Waits (at most 10 s) until the user has the number of rows of the action: logging follows the answer. */
	static void awaitActions(String user, String action, long rows) throws Exception {
		// The user and action are pasted into the SQL text, so they must contain no quotes; only
		// fixed names are passed.
		String query = "SELECT count(*) FROM user_action_log WHERE user_name='" + user + "' AND action='" + action + "'";
		// Polls at most 100 times at 100 ms and stops once the count reaches rows. The assert then
		// demands an exact count, so extra rows fail as well.
		for (int i = 0; i < 100 && ((Number) sql(query)).longValue() < rows; i++) {
			Thread.sleep(100);
		}
		assertEquals(user + " " + action, rows, ((Number) sql(query)).longValue());
	}

	static String basic(String userAndPassword) {
		// "alice:alicepw" becomes "Basic " followed by its Base64 form, the value of an HTTP Basic
		// Authorization header.
		return "Basic " + Base64.getEncoder().encodeToString(userAndPassword.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void looseTypesAnswerOneFileAndRepMapATar() throws Exception {
		// %7B%7D is the URL-encoded "{}", an empty filter object.
		HttpURLConnection loose = get("/aio/data?ProductType=BEAM&MAP_OID=1001&PLAAVI_FILTERS=%7B%7D");
		assertEquals(200, loose.getResponseCode());
		assertEquals("attachment; filename=\"BEAM_1001.fits\"", loose.getHeaderField("Content-Disposition"));
		assertTrue(body(loose).contains("ProductType = BEAM\nMAP_OID = 1001\n"));
		awaitActions("anonymous", "DIRECT_DATA_DOWNLOAD", 1);

		HttpURLConnection tar = get("/aio/data?ProductType=REP_MAP&MAP_OID=1001&ROI_LON=10&ROI_LAT=20&ROI_WIDTH=2"
				+ "&RESOLUTION=0.1&PLAAVI_FILTERS=%7B%7D");
		assertEquals(200, tar.getResponseCode());
		assertEquals("application/x-tar", tar.getContentType());
		try (TarArchiveInputStream in = new TarArchiveInputStream(new ByteArrayInputStream(bytes(tar)))) {
			assertEquals("REP_MAP_1001.fits", in.getNextEntry().getName());
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("ROI_LON = 10\n"));
			// A null second entry means the TAR holds exactly one file.
			assertNull(in.getNextEntry());
		}
		// Counts add up over the test, so the second download makes 2 rows; the ROI request with
		// filters must also log one PLAAVI_CALCULATIONS row.
		awaitActions("anonymous", "DIRECT_DATA_DOWNLOAD", 2);
		awaitActions("anonymous", "PLAAVI_CALCULATIONS", 1);
	}

	@Test
	public void basicAuthUsersAreServedAsThemselvesAndBadTypesAnswerAnError() throws Exception {
		assertEquals(200, get("/aio/data?ProductType=BEAM&MAP_OID=1002", "Authorization", basic("alice:alicepw")).getResponseCode());
		awaitActions("alice", "DIRECT_DATA_DOWNLOAD", 1);
		assertEquals(200, get("/aio/data?ProductType=BEAM&MAP_OID=1002", "Authorization", basic("bob:bobpw")).getResponseCode());
		awaitActions("bob", "DIRECT_DATA_DOWNLOAD", 1);
		// Checking alice again after bob's call shows bob's download was not counted under alice.
		awaitActions("alice", "DIRECT_DATA_DOWNLOAD", 1);

		HttpURLConnection unknown = get("/aio/data?ProductType=NOPE&MAP_OID=1001", "Authorization", basic("bob:bobpw"));
		assertEquals(400, unknown.getResponseCode());
		String message = body(unknown);
		assertEquals("Unknown ProductType: NOPE", message);
		// The error text must not expose an exception name.
		assertFalse(message.contains("Exception"));
	}
}
