/*
 * Typed view of a MAP row that reads id, file name, release and frequency through EMap's
 * attributes. FrequencyMapTO subclasses it and re-keys the id and file name to its own entity.
 */
package esac.archive.pla.common.model.transferobjects;

import esac.archive.pla.common.entitymodel.EMap;

/** A row of MAP. */
public class MapTO extends EntityTO {
	private static final long serialVersionUID = 1L;

	public Long getMapOid() {
		return longValue(EMap.getInstance().MAP_OID);
	}

	public String getMapId() {
		return text(EMap.getInstance().MAP_ID);
	}

	public String getReleaseName() {
		return text(EMap.getInstance().RELEASE_NAME);
	}

	public Integer getFrequencyValue() {
		return integer(EMap.getInstance().FREQUENCY_VALUE);
	}
}
