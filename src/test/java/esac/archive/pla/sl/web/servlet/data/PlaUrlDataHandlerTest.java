/*
 * Checks that the URL data endpoint answers an authenticated caller with an image/fits attachment
 * named type_oid. Its whole body must be a fixed first line followed by one "name = value" line
 * per request parameter, in request order.
 */
package esac.archive.pla.sl.web.servlet.data;

import static org.junit.Assert.assertEquals;

import esac.archive.pla.WebAppTestSupport;

import java.net.HttpURLConnection;

import org.junit.Test;

public class PlaUrlDataHandlerTest extends WebAppTestSupport {

	@Test
	public void answersTheFileBuiltFromTheParameters() throws Exception {
		HttpURLConnection file = get("/aio/url-data?ProductType=REP_MAP_ALL&MAP_OID=1003&RESOLUTION=0.5",
				"Authorization", PlaDataHandlerTest.basic("alice:alicepw"));
		assertEquals(200, file.getResponseCode());
		assertEquals("image/fits", file.getContentType());
		assertEquals("attachment; filename=\"REP_MAP_ALL_1003.fits\"", file.getHeaderField("Content-Disposition"));
		assertEquals("PLA processing stand-in output\nProductType = REP_MAP_ALL\nMAP_OID = 1003\nRESOLUTION = 0.5\n",
				body(file));
	}
}
