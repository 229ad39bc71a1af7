/*
 * Describes the DATES_OBS_MAP entity. Its one long MAP_OID is linked by PLAModel to MAP.MAP_OID,
 * and getInstance returns the model's shared copy.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/** Entity DATES_OBS_MAP: A map of observation dates. */
public class EDatesObsMap extends PlaEntity {

	public final Attribute MAP_OID = attribute("MAP_OID", LiteralType.LONG);

	EDatesObsMap() {
		super("DATES_OBS_MAP");
	}

	public static EDatesObsMap getInstance() {
		return PLAModel.getInstance().DATES_OBS_MAP;
	}
}
