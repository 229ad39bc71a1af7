/*
 * Describes the CORR_MAP entity. Its one long MAP_OID is linked by PLAModel to MAP.MAP_OID, and
 * getInstance returns the model's copy.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/** Entity CORR_MAP: A correction map. */
public class ECorrMap extends PlaEntity {

	public final Attribute MAP_OID = attribute("MAP_OID", LiteralType.LONG);

	ECorrMap() {
		super("CORR_MAP");
	}

	public static ECorrMap getInstance() {
		return PLAModel.getInstance().CORR_MAP;
	}
}
