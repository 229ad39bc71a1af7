/*
 * Describes the DETECTOR_SET entity, whose DETECTOR_SET_OID is the target of FREQUENCY_MAP's link.
 * Rows are built as DetectorSetTO so callers get typed getters.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;
import esac.archive.absi.interfaces.common.resultbean.IResultBeanItem;
import esac.archive.pla.common.model.transferobjects.DetectorSetTO;

/** Entity DETECTOR_SET: A set of detectors a map may be made of (no_detector: none). */
public class EDetectorSet extends PlaEntity {

	public final Attribute DETECTOR_SET_OID = attribute("DETECTOR_SET_OID", LiteralType.LONG);
	public final Attribute NAME = attribute("NAME", LiteralType.STRING);

	EDetectorSet() {
		super("DETECTOR_SET");
	}

	public static EDetectorSet getInstance() {
		return PLAModel.getInstance().DETECTOR_SET;
	}

	/**
	 * Replaces the default ResultBeanItem, so each row of this entity comes back as a
	 * DetectorSetTO.
	 */
	@Override
	public IResultBeanItem createItem() {
		return new DetectorSetTO();
	}
}
