/*
 * Exercises commands built by PlaCommandFactory against the shared PLAService singleton, its query
 * manager and its data distribution, using the fixture database that WebAppTestSupport exposes
 * through sql. The tests compare one-step and two-step queries with and without authentication,
 * and check grouping of extended queries, observation-day lookups by pixel and by region, and name
 * resolution. They also cover postcard and data retrieval with size estimation, login, and action
 * logging. The static fields are built once at class load, so every test shares one factory,
 * entity map and pair of users.
 */
package esac.archive.pla.sl.server.cmd;

import static org.junit.Assert.*;

import esac.archive.absi.interfaces.common.model.exceptions.UnknownUserException;
import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.interfaces.common.resultbean.IResultBeanItem;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.interfaces.sl.requestmanager.cmd.IRequestManagerCommand;
import esac.archive.absi.modules.common.querybean.*;
import esac.archive.absi.modules.common.querybean.geometry.Circle;
import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.Angle;
import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.GalacticCoordinates;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.common.retrievalbean.RetrievalElement;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;
import esac.archive.pla.WebAppTestSupport;
import esac.archive.pla.common.constants.PlaRetrievalConstants.PlaProductType;
import esac.archive.pla.common.entitymodel.EMap;
import esac.archive.pla.common.model.transferobjects.controls.PlaUserTO;
import esac.archive.pla.common.model.utils.ExtendedQueryBean;
import esac.archive.pla.ifsd.model.actions.IQueryManagerPla;
import esac.archive.pla.sl.server.PLAService;
import esac.archive.pla.sl.web.resolver.SimbadResult;
import esac.archive.pla.sl.web.util.ConfigProperties;
import esac.archive.pla.sl.web.util.PlaUtils;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.*;

import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.json.JSONObject;
import org.junit.Test;

public class PlaCommandFactoryTest extends WebAppTestSupport {

	private static final PLAService SERVICE = PLAService.getInstance();
	private static final PlaCommandFactory FACTORY = SERVICE.getCommandFactory();
	private static final EMap MAP = EMap.getInstance();
	/**
	 * Credentials of the fixture's registered user, which the login test expects to authenticate;
	 * ANONYMOUS is the unauthenticated identity.
	 */
	private static final UserTO ALICE = new UserTO("alice", "alicepw");
	private static final UserTO ANONYMOUS = new UserTO("anonymous", "anonymous");

	/**
	 * Wraps getQueryManager, which can throw a checked exception, so tests can call it inline
	 * inside expressions.
	 */
	private static IQueryManagerPla qm() throws Exception {
		return SERVICE.getQueryManager();
	}

	/**
	 * Collects the attribute under key from every item of a result bean, in result order, so rows
	 * compare as one list string; an item without the attribute adds null.
	 */
	private static List<Object> values(Object result, Object key) {
		List<Object> values = new ArrayList<Object>();
		for (IResultBeanItem item : ((IResultBean) result).getResultBeanItems()) {
			values.add(item.getAttributes().get(key));
		}
		return values;
	}

	/**
	 * Turns any query bean into a query for whole MAP entities with LEGACY equal to true, ordered
	 * by NSIDE with the flag false, then by MAP_OID. It returns the instance it was given, so a
	 * subclass passed in can be cast back.
	 */
	private static QueryBean legacyMaps(QueryBean query) throws Exception {
		query.setSelectionItems(Arrays.asList(new SelectionItem[] { new EntityItem(MAP) }));
		query.setSearchFilter(new Comparison(Comparison.Type.EQ, new AttributeItem(MAP.LEGACY), new LiteralItem(true, MAP.LEGACY.getLiteralType())));
		query.setOrderByList(Arrays.asList(new OrderBy(new AttributeItem(MAP.NSIDE), false), new OrderBy(new AttributeItem(MAP.MAP_OID))));
		return query;
	}

	/**
	 * Builds a one-element request for the representative map product of map 1001 under the
	 * anonymous user. A new bean is made on each call, so no command sees another's request.
	 */
	private static RetrievalBean mapRequest() {
		Hashtable<String, Object> values = new Hashtable<String, Object>();
		values.put("ProductType", PlaProductType.REP_MAP);
		values.put("MAP_OID", "1001");
		return new RetrievalBean("anonymous", null, new HashSet<RetrievalElement>(Arrays.asList(new RetrievalElement(values))));
	}

	@Test
	public void twoStepsAndOneStepQueriesAgree() throws Exception {
		QueryBean query = legacyMaps(new QueryBean());
		// Page 1 of size 3 limits the rows to three, while getCountItems still reports every
		// match, 4 for the unrestricted cases.
		query.setPaginationQB(new PaginationQB(1, 3));
		// Each row pairs a one-step and a two-step command for the same user, and the inner loop
		// runs both against the same expected rows and count. The anonymous user under
		// authentication sees only 1001 and 1004, two maps in all. The plain command and the
		// authenticated registered user both see four maps.
		Object[][] cases = { // command pairs, expected rows, expected count
				{ FACTORY.getExecuteQueryCmd(qm(), query, ANONYMOUS), FACTORY.getExecuteTwoStepsQueryCommand(qm(), query, MAP, ANONYMOUS), "[1002, 1001, 1003]", 4 },
				{ FACTORY.getAuthenticatedExecuteQueryCmd(qm(), query, ANONYMOUS), FACTORY.getAuthenticatedExecuteTwoStepsQueryCmd(qm(), query, MAP, ANONYMOUS), "[1001, 1004]", 2 },
				{ FACTORY.getAuthenticatedExecuteQueryCmd(qm(), query, ALICE), FACTORY.getAuthenticatedExecuteTwoStepsQueryCmd(qm(), query, MAP, ALICE), "[1002, 1001, 1003]", 4 } };
		for (Object[] c : cases) {
			for (int i = 0; i < 2; i++) {
				Object result = ((IRequestManagerCommand) c[i]).execute();
				assertEquals(c[2], values(result, MAP.MAP_OID).toString());
				assertEquals(c[3], ((IResultBean) result).getPaginationRB().getCountItems());
			}
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void extendedQueryGroupsByValue() throws Exception {
		ExtendedQueryBean query = (ExtendedQueryBean) legacyMaps(new ExtendedQueryBean());
		// The result maps each FREQUENCY_VALUE to a result bean, with keys in the order 70, 143,
		// null; maps without a frequency fall under the null key.
		Map<Object, IResultBean> plain = (Map<Object, IResultBean>) FACTORY.getExecuteExtendedQueryCommand(qm(), query, ANONYMOUS, MAP.FREQUENCY_VALUE, false).execute();
		assertEquals(Arrays.asList(70, 143, null), new ArrayList<Object>(plain.keySet()));
		assertEquals("[1001, 1003]", values(plain.get(70), MAP.MAP_OID).toString());
		assertEquals("[1004]", values(plain.get(null), MAP.MAP_OID).toString());
		// With the last flag true the 143 group disappears and the 70 group keeps only 1001,
		// matching what the anonymous user sees.
		Map<Object, IResultBean> anonymous = (Map<Object, IResultBean>) FACTORY.getExecuteExtendedQueryCommand(qm(), query, ANONYMOUS, MAP.FREQUENCY_VALUE, true).execute();
		assertEquals(Arrays.asList(70, null), new ArrayList<Object>(anonymous.keySet()));
		assertEquals("[1001]", values(anonymous.get(70), MAP.MAP_OID).toString());
	}

	@Test
	public void odsPerPixelAndInRegion() throws Exception {
		// Arguments are a pixel index and a frequency: days 91 and 92 cover the first pixel at 70,
		// and only 91 covers the second at 143.
		assertEquals(Arrays.asList(91, 92), FACTORY.getOdsPerPixelCommand(qm(), 4139122, 70).execute());
		assertEquals(Arrays.asList(91), FACTORY.getOdsPerPixelCommand(qm(), 16560355, 143).execute());
		GalacticCoordinates centre = new GalacticCoordinates(new Angle(10, Angle.Unit.DEGREES), new Angle(20, Angle.Unit.DEGREES));
		// A half-arcminute circle at galactic (10°, 20°), limited to frequency 70, meets days 91
		// and 92; widening it to 0.1° and adding 143 brings in day 94.
		assertEquals(Arrays.asList(91, 92), FACTORY.getIntersectingODsCommand(qm(), new Circle(centre, new Angle(0.5, Angle.Unit.ARCMINUTES)), Arrays.asList(70)).execute());
		assertEquals(Arrays.asList(91, 92, 94), FACTORY.getIntersectingODsCommand(qm(), new Circle(centre, new Angle(0.1, Angle.Unit.DEGREES)), Arrays.asList(70, 143)).execute());
	}

	@Test
	public void targetResolution() throws Exception {
		SimbadResult m31 = (SimbadResult) FACTORY.getResolveTargetCmd("M 31", "SIMBAD").execute();
		// generateJsonResponse wraps the resolved target as the first object of a "data" array,
		// with name, ra and dec.
		JSONObject json = new JSONObject(PlaUtils.generateJsonResponse(m31)).getJSONArray("data").getJSONObject(0);
		assertEquals("M 31", json.getString("name"));
		assertEquals(10.684708, json.getDouble("ra"), 1e-9);
		assertEquals(41.26875, json.getDouble("dec"), 1e-9);
		// NED resolves the lower-case, spaceless name and gives a slightly different declination
		// than SIMBAD.
		assertEquals(41.26906, ((SimbadResult) FACTORY.getResolveTargetCmd("m31", "NED").execute()).getDec(), 1e-9);
		// An unknown name resolves to null, and a null result serializes to the same JSON as
		// generateEmptyJson, whose total is 0.
		assertNull(FACTORY.getResolveTargetCmd("No Such Galaxy", "SIMBAD").execute());
		assertEquals(PlaUtils.generateEmptyJson(), PlaUtils.generateJsonResponse(null));
		assertEquals(0, new JSONObject(PlaUtils.generateEmptyJson()).getInt("total"));
	}

	@Test
	public void postcardsAndDataSizeOfAMap() throws Exception {
		// The postcard is written under the configured data.dir at the relative path the retrieval
		// is expected to pack, with mkdirs creating missing folders first.
		File postcard = new File(ConfigProperties.getProperty("data.dir"), "postcards/maps/LFI_SkyMap_070_1024_R1.10_nominal.png");
		postcard.getParentFile().mkdirs();
		Files.write(postcard.toPath(), "png bytes".getBytes());
		// The tar at getLocation must hold exactly one entry, keeping the relative path and the
		// bytes written above.
		RetrievalResultbean tar = (RetrievalResultbean) FACTORY.getRetrievePostcardsCmd(SERVICE.getDataDistribution(), mapRequest(), ANONYMOUS).execute();
		try (TarArchiveInputStream in = new TarArchiveInputStream(new FileInputStream(tar.getLocation()))) {
			assertEquals("postcards/maps/LFI_SkyMap_070_1024_R1.10_nominal.png", in.getNextTarEntry().getName());
			assertEquals("png bytes", new String(in.readAllBytes()));
			assertNull(in.getNextTarEntry());
		}
		// The size command must report the exact byte length of the file that the data retrieval
		// produces for an identical request.
		long size = (Long) FACTORY.getDataSizeRetrievalCommand(SERVICE.getDataDistribution(), mapRequest(), ANONYMOUS).execute();
		RetrievalResultbean data = (RetrievalResultbean) FACTORY.getRetrieveDataCmd(SERVICE.getDataDistribution(), mapRequest(), ANONYMOUS).execute();
		assertTrue(size > 0);
		assertEquals(new File(data.getLocation()).length(), size);
	}

	@Test
	public void loginAndLogUserAction() throws Exception {
		// The login result carries email, the first release and the auth group levels from the
		// fixture.
		PlaUserTO alice = (PlaUserTO) FACTORY.getLoginCmd(qm(), ALICE).execute();
		assertEquals("alice@localhost", alice.getEmail());
		assertEquals("PR3", alice.getReleases().get(0).getName());
		assertEquals(Arrays.asList(3, 4), alice.getAuthGroupLevels());
		try {
			// A wrong password must raise UnknownUserException; fail() catches a login that
			// succeeds.
			FACTORY.getLoginCmd(qm(), new UserTO("alice", "bobpw")).execute();
			fail();
		} catch (UnknownUserException expected) {
		}
		FACTORY.getLogUserActionCmd(qm(), ALICE, "TEST_ACTION").execute();
		// Exactly one row is expected, so no other test of this class may log TEST_ACTION for this
		// user.
		assertEquals(1L, sql("SELECT count(*) FROM user_action_log WHERE user_name='alice' AND action='TEST_ACTION'"));
	}
}
