/*
 * Typed view of a DETECTOR_SET row that reads its values through EDetectorSet's shared attributes,
 * as built by EDetectorSet.createItem.
 */
package esac.archive.pla.common.model.transferobjects;

import esac.archive.pla.common.entitymodel.EDetectorSet;

/** A row of DETECTOR_SET. */
public class DetectorSetTO extends EntityTO {
	private static final long serialVersionUID = 1L;

	public Long getDetectorSetOid() {
		return longValue(EDetectorSet.getInstance().DETECTOR_SET_OID);
	}

	public String getName() {
		return text(EDetectorSet.getInstance().NAME);
	}
}
