/*
 * Tests how PlaAsyncDataRequest.prepare turns the attributes of a result item into retrieval
 * elements keyed by product type. The helper builds a container holding one item, runs prepare,
 * and reads the private retrievalBean back through reflection. It returns sorted "TYPE OID"
 * strings, so expected and actual sets compare without regard to order.
 */
package esac.archive.pla.sl.web.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.common.retrievalbean.RetrievalElement;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class PlaAsyncDataRequestTest {

	/** The elements that prepare() (run by execute before the checkout) makes of one item, as "TYPE OID". */
	private static Set<String> prepare(String... keysAndValues) throws Exception {
		ResultBeanItem item = new ResultBeanItem();
		// Arguments alternate key and value; an odd count makes i + 1 run past the array.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			item.setAttribute(keysAndValues[i], keysAndValues[i + 1]);
		}
		ResultBean resultBean = new ResultBean();
		resultBean.addItem(item);
		DataContainer container = new DataContainer();
		container.setResultBean(resultBean);
		PlaAsyncDataRequest request = new PlaAsyncDataRequest(container, null, new UserTO("alice", "alicepw"));
		request.prepare();
		// retrievalBean has no accessor used here, so it is read through reflection after prepare
		// has filled it.
		Field bean = PlaAsyncDataRequest.class.getDeclaredField("retrievalBean");
		bean.setAccessible(true);
		// A TreeSet sorts the strings and folds duplicates, so two elements with equal type and
		// OID count once.
		Set<String> elements = new TreeSet<String>();
		for (RetrievalElement element : ((RetrievalBean) bean.get(request)).getRetrievalElementSet()) {
			elements.add(element.getValue("ProductType") + " " + element.getValue("MAP_OID"));
		}
		return elements;
	}

	/**
	 * Passes only when prepare throws IllegalArgumentException whose message contains the given
	 * text. The AssertionError from fail is not an IllegalArgumentException, so it escapes the
	 * catch and fails the test.
	 */
	private static void assertFails(String message, String... keysAndValues) throws Exception {
		try {
			prepare(keysAndValues);
			fail("no failure for " + String.join(",", keysAndValues));
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	@Test
	public void itemsAreSplitByProductType() throws Exception {
		// REP_MAP_AND_BEAM splits into a REP_MAP and a REP_BEAM element for the same OID, while
		// each type in the loop below is copied unchanged.
		assertEquals(Set.of("REP_BEAM 1001", "REP_MAP 1001"), prepare("ProductType", "REP_MAP_AND_BEAM", "MAP_OID", "1001"));
		for (String copied : new String[] { "REP_MAP", "REP_MAP_ALL", "REP_BEAM", "REP_BEAM_ALL", "BEAM", "TOI_CUTTING" }) {
			assertEquals(Set.of(copied + " 1001"), prepare("ProductType", copied, "MAP_OID", "1001"));
		}
		// A preview item without MAP_OID yields an element whose OID reads as null.
		assertEquals(Set.of("REP_MAP_PREV_IMG null"), prepare("ProductType", "REP_MAP_PREV_IMG"));
		// Split one per attribute: the MAP_OID item has no ProductType, which the retrieval refuses.
		assertFails("Parameter ProductType is required", "ProductType", "REP_MAP_PREV_IMG", "MAP_OID", "1001");
		// An unknown type name fails with a message naming the missing constant
		// PlaProductType.NOPE.
		assertFails("PlaProductType.NOPE", "ProductType", "NOPE", "MAP_OID", "1001");
	}
}
