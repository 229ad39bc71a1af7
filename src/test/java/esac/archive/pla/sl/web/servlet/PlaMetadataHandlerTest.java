/*
 * Tests the /aio/metadata endpoint over HTTP against the fixture database: JSON, CSV and VOTable
 * answers, paging, quoting and streamed output. It also covers the release rule for linked
 * entities, error output and the max.records limit, the removal of credential terms from a WHERE
 * string, and logging by the census endpoints. Helpers build the URL, split CSV answers into lines
 * and parse VOTable answers as XML. Tests that change rows or system properties restore them in
 * finally blocks.
 */
package esac.archive.pla.sl.web.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.pla.WebAppTestSupport;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.w3c.dom.Document;

public class PlaMetadataHandlerTest extends WebAppTestSupport {

	/**
	 * Credentials go as plain query parameters; this endpoint takes the password unencrypted.
	 */
	private static final String ALICE = "&USERNAME=alice&PASSWORD=alicepw";

	private static HttpURLConnection meta(String params) throws Exception {
		// Only spaces are escaped, so the parentheses and '=' inside QUERY go as written.
		return get("/aio/metadata?" + params.replace(" ", "%20"));
	}

	private static List<String> lines(String params) throws Exception {
		// split drops trailing empty strings, so a final newline adds no extra line.
		return Arrays.asList(body(meta(params + "&RETURN_TYPE=CSV")).split("\n"));
	}

	/** The VOTable answer parsed as XML (fails when not well-formed). */
	private static Document votable(String params) throws Exception {
		byte[] xml = bytes(meta(params + "&RETURN_TYPE=VOTABLE"));
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	private static int count(Document document, String tag) {
		return document.getElementsByTagName(tag).getLength();
	}

	@Test
	public void jsonQueryWithTermAndPaging() throws Exception {
		String nside = "RESOURCE_CLASS=MAP&RETURN_TYPE=JSON&ORDER_BY=MAP_OID&QUERY=(MAP.NSIDE=1024)";
		// Ordered by MAP_OID, the registered user's 1024-NSIDE maps are 1001 and 1003; page 2 of
		// size 1 holds 1003, while total still counts 2.
		HttpURLConnection page2 = meta(nside + "&PAGE=2&PAGE_SIZE=1" + ALICE);
		assertEquals(200, page2.getResponseCode());
		JSONObject json = new JSONObject(body(page2));
		assertEquals(2, json.getInt("total"));
		JSONArray rows = json.getJSONArray("data");
		assertEquals(1, rows.length());
		assertEquals(1003, rows.getJSONObject(0).getInt("MAP__MAP_OID"));
		// credential terms leave the query, which runs for the anonymous user
		json = new JSONObject(body(meta(nside + " AND (USERNAME=alice) AND (PASSWORD=alicepw)&PAGE=1&PAGE_SIZE=10")));
		// Run as anonymous, only 1001 matches.
		assertEquals(1, json.getInt("total"));
		assertEquals(1001, json.getJSONArray("data").getJSONObject(0).getInt("MAP__MAP_OID"));
	}

	@Test
	public void csvAndVotableOfTheSameQuery() throws Exception {
		String query = "RESOURCE_CLASS=MAP&QUERY=(NSIDE=1024)&ORDER_BY=MAP_OID&PAGE=1&PAGE_SIZE=10" + ALICE;
		List<String> csv = lines(query);
		assertEquals(3, csv.size());
		// Header cells are ENTITY.ATTRIBUTE names, each in double quotes.
		assertTrue(csv.get(0), csv.get(0).startsWith("\"MAP.MAP_OID\",\"MAP.MAP_ID\""));
		assertTrue(csv.get(1).startsWith("\"1001\",\"LFI_SkyMap_070_1024_R1.10_nominal.fits\""));
		assertTrue(csv.get(2).startsWith("\"1003\","));
		Document xml = votable(query);
		assertEquals(12, count(xml, "FIELD")); // data and details links, then the ten shown MAP attributes
		assertEquals(2, count(xml, "TR"));
		// The third cell of the second row is MAP_OID, placed after the two link columns.
		assertEquals("1003", xml.getElementsByTagName("TR").item(1).getChildNodes().item(2).getTextContent());
	}

	@Test
	public void quotesInValuesKeepTheCsvAndJsonRecords() throws Exception {
		// The current name is saved and written back in finally, so later tests see the fixture
		// unchanged; RETURNING makes each UPDATE yield a row.
		String name = sql("SELECT map_id FROM map WHERE map_oid = 1001").toString();
		sql("UPDATE map SET map_id = 'say \"hi\"' WHERE map_oid = 1001 RETURNING map_oid");
		try {
			String query = "RESOURCE_CLASS=MAP&SELECTED_FIELDS=MAP_ID&QUERY=(MAP_OID=1001)";
			// CSV doubles every quote inside a quoted field, while JSON returns the raw value.
			assertEquals(Arrays.asList("\"MAP.MAP_ID\"", "\"say \"\"hi\"\"\""), lines(query));
			JSONObject json = new JSONObject(body(meta(query + "&RETURN_TYPE=JSON")));
			assertEquals("say \"hi\"", json.getJSONArray("data").getJSONObject(0).getString("MAP__MAP_ID"));
		} finally {
			sql("UPDATE map SET map_id = '" + name + "' WHERE map_oid = 1001 RETURNING map_oid");
		}
	}

	@Test
	public void streamedFormatsWriteHeaderOnceAndFooterAtTheEnd() throws Exception {
		// no PAGE nor PAGE_SIZE: pages of 1000 rows, 1101 rows here
		sql("WITH i AS (INSERT INTO od SELECT g, now(), now() FROM generate_series(1000, 2100) g RETURNING 1) SELECT count(*) FROM i");
		String query = "RESOURCE_CLASS=OD&SELECTED_FIELDS=OD_ID&ORDER_BY=OD_ID&QUERY=(OD_ID>=1000)";
		List<String> csv = lines(query);
		assertEquals(1102, csv.size());
		assertEquals("\"OD.OD_ID\"", csv.get(0));
		assertEquals("\"1999\"", csv.get(1000));
		assertEquals("\"2100\"", csv.get(1101));
		Document xml = votable(query);
		// One TABLE and one FIELD show the header was written once across both pages, while 1101
		// TR elements hold the rows of both.
		assertEquals(1, count(xml, "TABLE"));
		assertEquals(1, count(xml, "FIELD"));
		assertEquals(1101, count(xml, "TR"));
		JSONObject json = new JSONObject(body(meta(query + "&RETURN_TYPE=JSON")));
		assertEquals(1101, json.getJSONArray("data").length());
	}

	@Test
	public void formatMetadataDescribesTheResourceClass() throws Exception {
		// A lower-case class name is accepted and echoed in upper case; NSIDE is the seventh
		// attribute, index 6.
		JSONObject uml = new JSONObject(body(meta("RESOURCE_CLASS=map&FORMAT=METADATA")));
		assertEquals("MAP", uml.getString("resourceClass"));
		assertEquals("MAP.NSIDE", uml.getJSONArray("attributes").getJSONObject(6).getString("name"));
	}

	@Test
	public void errorsAreShownInTheAskedFormat() throws Exception {
		HttpURLConnection unknown = meta("RESOURCE_CLASS=NOPE&RETURN_TYPE=CSV");
		assertEquals(400, unknown.getResponseCode());
		// A CSV error is a one-column CSV with header "error" and the message as its single value.
		assertEquals("\"error\"\n\"Unknown resource class or entity: NOPE\"\n", body(unknown));
		Document bad = votable("RESOURCE_CLASS=MAP&QUERY=(NSIDE=)");
		assertEquals("ERROR", bad.getElementsByTagName("INFO").item(0).getAttributes().getNamedItem("value").getNodeValue());
		assertTrue(bad.getElementsByTagName("DESCRIPTION").item(0).getTextContent().startsWith("Invalid QUERY"));
		// max.records is read per request, so setting it here takes effect at once; it is cleared
		// in finally.
		System.setProperty("max.records", "1");
		try {
			// two public maps: over the limit with a larger page, or streamed
			HttpURLConnection quota = meta("RESOURCE_CLASS=MAP&RETURN_TYPE=JSON&PAGE=1&PAGE_SIZE=10");
			assertEquals(400, quota.getResponseCode());
			assertEquals("Maximum number of records exceeded", new JSONObject(body(quota)).getString("error"));
			assertEquals(400, meta("RESOURCE_CLASS=MAP&RETURN_TYPE=CSV").getResponseCode());
			// A page of one row stays within the limit of one.
			assertEquals(200, meta("RESOURCE_CLASS=MAP&RETURN_TYPE=CSV&PAGE=1&PAGE_SIZE=1").getResponseCode());
		} finally {
			System.clearProperty("max.records");
		}
	}

	@Test
	public void releaseRuleFollowsLinksToTheReleaseBoundEntity() throws Exception {
		// FREQUENCY_MAP -> MAP -> RELEASE (and -> DETECTOR_SET, bound to none): maps 1002 and 1003 are PR3
		String query = "RESOURCE_CLASS=FREQUENCY_MAP&SELECTED_FIELDS=MAP_OID&ORDER_BY=MAP_OID";
		// Anonymous sees only 1001, while the registered user also sees the PR3 maps.
		assertEquals(Arrays.asList("\"FREQUENCY_MAP.MAP_OID\"", "\"1001\""), lines(query));
		assertEquals(Arrays.asList("\"FREQUENCY_MAP.MAP_OID\"", "\"1001\"", "\"1002\"", "\"1003\""), lines(query + ALICE));
	}

	@Test
	public void removeCredentialsFromWhereQuery() {
		// Each pair holds an input WHERE and the expected result. Credential terms go only when a
		// USERNAME term is present, so the last case keeps its PASSWORD term, and removal at the
		// end leaves two trailing spaces.
		String[][] cases = {
				{ "(NSIDE=1024) AND (USERNAME=alice) AND (PASSWORD=pw)", "(NSIDE=1024)  " },
				{ "(USERNAME=alice) AND (NSIDE=1024)", "(NSIDE=1024)" },
				{ "(USERNAME=alice) AND (PASSWORD=pw) AND (NSIDE=1024)", "(NSIDE=1024)" },
				{ "(NSIDE=1024) AND (PASSWORD=pw)", "(NSIDE=1024) AND (PASSWORD=pw)" } };
		for (String[] c : cases) {
			DataContainer container = new DataContainer();
			container.setWhereQuery(c[0]);
			new PlaMetadataHandler().removeCredentialsFromWhereQuery(container);
			assertEquals(c[1], container.getWhereQuery());
		}
	}

	@Test
	public void censusQueriesLogTheirAction() throws Exception {
		// The first request logs QUERY_METADATA for the registered user and the second logs
		// QUERY_HOME_METADATA for anonymous; each count of 1 assumes no other test logs these.
		body(get("/census-metadata?RESOURCE_CLASS=RELEASE" + ALICE));
		body(get("/census-home-metadata?RESOURCE_CLASS=RELEASE"));
		assertEquals(1L, sql("SELECT count(*) FROM user_action_log WHERE user_name = 'alice' AND action = 'QUERY_METADATA'"));
		assertEquals(1L, sql("SELECT count(*) FROM user_action_log WHERE user_name = 'anonymous' AND action = 'QUERY_HOME_METADATA'"));
	}
}
