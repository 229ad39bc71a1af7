/*
 * Tests the /quick-search endpoint, whose JSON answer has a MAPS, CATALOGUES and COSMO part, each
 * with a total and a data array of names, plus an overall total. Cases cover word order, a
 * ten-word pattern, credentials sent by a Basic header or by parameters, and an empty pattern.
 */
package esac.archive.pla.sl.web.servlet;

import static org.junit.Assert.assertEquals;

import esac.archive.pla.WebAppTestSupport;

import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;

public class QuickSearchHandlerTest extends WebAppTestSupport {

	private static final String LFI_MAP = "LFI_SkyMap_070_1024_R1.10_nominal.fits";
	private static final String COMP_MAP = "COM_CompMap_Synchrotron-commander_0256_R1.00.fits";

	private static JSONObject search(String query, String... headers) throws Exception {
		return new JSONObject(body(get("/quick-search" + query, headers)));
	}

	/** "total" and the values of "data" of one search type, e.g. 2 [a, b]. */
	private static String found(JSONObject answer, String type) {
		JSONObject part = answer.getJSONObject(type);
		// toList turns the JSON array into a List, whose toString gives the bracketed form.
		return part.getInt("total") + " " + part.getJSONArray("data").toList();
	}

	@Test
	public void twoWordsMatchInBothOrders() throws Exception {
		// The given order and a swapped, lower-case order must find the same rows, so matching
		// ignores case and word order.
		for (String pattern : new String[] { "LFI%20SkyMap", "skymap%20lfi" }) {
			JSONObject answer = search("?PATTERN=" + pattern);
			// 1001 by its name, 1004 by its keyword SKYMAP FROM LFI; 1003 is of the proprietary PR3
			assertEquals("2 [" + COMP_MAP + ", " + LFI_MAP + "]", found(answer, "MAPS"));
			assertEquals("1 [COM_PCCS_070_R1.30]", found(answer, "CATALOGUES"));
			// the child cosmology matches too but has a parent
			assertEquals("1 [COM_CosmoParams_base_R1.10]", found(answer, "COSMO"));
			// The overall total is the sum of the parts: 2 + 1 + 1 = 4.
			assertEquals(4, answer.getInt("total"));
		}
	}

	/**
	 * The 30-second timeout fails the test if ten words were tried in every order, 10! = 3,628,800
	 * permutations.
	 */
	@Test(timeout = 30000)
	public void tenWordsMatchInAnyOrderWithoutAPatternPerPermutation() throws Exception {
		JSONObject answer = search("?PATTERN=fits%20nominal%20070%20lfi%20R1.10%201024%20skymap%20map%20_07%20Sky");
		assertEquals("1 [" + LFI_MAP + "]", found(answer, "MAPS"));
		assertEquals(1, answer.getInt("total"));
	}

	@Test
	public void aUserSeesItsProprietaryRelease() throws Exception {
		// A Basic header carries Base64 of "user:password", the same credentials the parameters
		// carry below.
		String basic = "Basic " + Base64.getEncoder().encodeToString("alice:alicepw".getBytes("UTF-8"));
		JSONObject byHeader = search("?PATTERN=LFI%20SkyMap", "Authorization", basic);
		JSONObject byParameters = search("?PATTERN=LFI%20SkyMap&USERNAME=alice&PASSWORD=alicepw");
		for (JSONObject answer : new JSONObject[] { byHeader, byParameters }) {
			assertEquals("3 [" + COMP_MAP + ", " + LFI_MAP + ", LFI_SkyMap_070_1024_R3.00_full.fits]", found(answer, "MAPS"));
			assertEquals(5, answer.getInt("total"));
		}
		// Two searches log two QUICK_SEARCH rows; a wrong password gives 400 rather than anonymous
		// results.
		assertEquals(2L, sql("SELECT count(*) FROM user_action_log WHERE action = 'QUICK_SEARCH' AND user_name = 'alice'"));
		assertEquals(400, get("/quick-search?PATTERN=LFI&USERNAME=alice&PASSWORD=wrong").getResponseCode());
	}

	@Test
	public void noPatternReturnsAllLegacyRows() throws Exception {
		JSONObject answer = search("");
		// With no pattern every legacy row matches: 2 maps, 1 catalogue and 2 cosmologies, 5 in
		// all.
		assertEquals("2 [" + COMP_MAP + ", " + LFI_MAP + "]", found(answer, "MAPS"));
		assertEquals(1, answer.getJSONObject("CATALOGUES").getInt("total"));
		assertEquals(2, answer.getJSONObject("COSMO").getInt("total"));
		assertEquals(5, answer.getInt("total"));
	}
}
