/*
 * Runs PlaDataRequest.doAction on a TAR retrieval bean for every product type, once alone and once
 * beside a REP_MAP element, and compares the data medium left on the bean.
 */
package esac.archive.pla.sl.web.servlet;

import static org.junit.Assert.assertEquals;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.common.retrievalbean.RetrievalElement;
import esac.archive.pla.common.constants.PlaRetrievalConstants.PlaProductType;

import java.nio.file.Files;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Hashtable;

import org.junit.Test;

public class PlaDataRequestTest {

	/**
	 * Every element refers to map 1001, so only the product type differs between runs.
	 */
	private static RetrievalElement element(PlaProductType type) {
		Hashtable<String, Object> values = new Hashtable<String, Object>();
		values.put("ProductType", type);
		values.put("MAP_OID", "1001");
		return new RetrievalElement(values);
	}

	/** Each type, alone and beside a REP_MAP: REP_MAP_ALL, REP_BEAM_ALL and BEAM make the bean LOOSE. */
	@Test
	public void looseTypesSwitchTheMedium() throws Exception {
		// download.dir points at a fresh temporary directory before any request runs, and it stays
		// set for the rest of the JVM.
		System.setProperty("download.dir", Files.createTempDirectory("pla-loose").toString());
		EnumSet<PlaProductType> loose = EnumSet.of(PlaProductType.REP_MAP_ALL, PlaProductType.REP_BEAM_ALL, PlaProductType.BEAM);
		for (PlaProductType type : PlaProductType.values()) {
			for (boolean withRepMap : new boolean[] { false, true }) {
				HashSet<RetrievalElement> elements = new HashSet<RetrievalElement>();
				elements.add(element(type));
				if (withRepMap) {
					elements.add(element(PlaProductType.REP_MAP));
				}
				// The bean starts with medium "TAR", yet non-loose types expect null, so doAction
				// overwrites the medium in both cases.
				RetrievalBean bean = new RetrievalBean("anonymous", "TAR", elements);
				new PlaDataRequest(null, null, new UserTO("anonymous", "anonymous")).doAction(bean, null, null);
				// The message names the type and the flag, so a failure shows which combination
				// broke.
				assertEquals(type + " " + withRepMap, loose.contains(type) ? "LOOSE" : null, bean.getDataMedium());
			}
		}
	}
}
