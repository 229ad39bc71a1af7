/*
 * Describes the MASK_MAP entity. Its one long MAP_OID is linked by PLAModel to MAP.MAP_OID, and
 * getInstance returns the model's copy.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/** Entity MASK_MAP: A mask map. */
public class EMaskMap extends PlaEntity {

	public final Attribute MAP_OID = attribute("MAP_OID", LiteralType.LONG);

	EMaskMap() {
		super("MASK_MAP");
	}

	public static EMaskMap getInstance() {
		return PLAModel.getInstance().MASK_MAP;
	}
}
