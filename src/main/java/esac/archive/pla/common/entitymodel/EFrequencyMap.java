/*
 * Describes the FREQUENCY_MAP entity, which PLAModel links both to MAP through MAP_OID and to
 * DETECTOR_SET through DETECTOR_SET_OID. Rows are built as FrequencyMapTO.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;
import esac.archive.absi.interfaces.common.resultbean.IResultBeanItem;
import esac.archive.pla.common.model.transferobjects.FrequencyMapTO;

/** Entity FREQUENCY_MAP: A frequency map: its file is FILE (folder) / MAP_ID (file name). */
public class EFrequencyMap extends PlaEntity {

	public final Attribute MAP_OID = attribute("MAP_OID", LiteralType.LONG);
	public final Attribute MAP_ID = attribute("MAP_ID", LiteralType.STRING);
	public final Attribute FILE = attribute("FILE", LiteralType.STRING);
	/**
	 * Linked to DETECTOR_SET.DETECTOR_SET_OID; it is the second link this entity owns, beside
	 * MAP_OID.
	 */
	public final Attribute DETECTOR_SET_OID = attribute("DETECTOR_SET_OID", LiteralType.LONG);
	public final Attribute IS_DETECTOR_MAP = attribute("IS_DETECTOR_MAP", LiteralType.BOOLEAN);
	public final Attribute IS_DETECTOR_SET_MAP = attribute("IS_DETECTOR_SET_MAP", LiteralType.BOOLEAN);
	public final Attribute ZODI_CORR = attribute("ZODI_CORR", LiteralType.BOOLEAN);
	public final Attribute BPASS_CORR = attribute("BPASS_CORR", LiteralType.BOOLEAN);

	EFrequencyMap() {
		super("FREQUENCY_MAP");
	}

	public static EFrequencyMap getInstance() {
		return PLAModel.getInstance().FREQUENCY_MAP;
	}

	/**
	 * The returned FrequencyMapTO overrides getMapOid and getMapId to read this entity's own
	 * MAP_OID and MAP_ID attributes. EMap's attributes would not match the keys of a FREQUENCY_MAP
	 * row.
	 */
	@Override
	public IResultBeanItem createItem() {
		return new FrequencyMapTO();
	}
}
