/*
 * Describes the CMB_MAP entity. Its single long MAP_OID is linked by PLAModel to MAP.MAP_OID, and
 * getInstance returns the copy that PLAModel holds.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/** Entity CMB_MAP: A CMB map. */
public class ECmbMap extends PlaEntity {

	public final Attribute MAP_OID = attribute("MAP_OID", LiteralType.LONG);

	ECmbMap() {
		super("CMB_MAP");
	}

	public static ECmbMap getInstance() {
		return PLAModel.getInstance().CMB_MAP;
	}
}
