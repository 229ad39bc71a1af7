/*
 * Describes the COMPONENT_MAP entity. PLAModel links its MAP_OID to MAP.MAP_OID, and COMPONENT is
 * a plain string column with no link. getInstance returns the model's shared copy.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/** Entity COMPONENT_MAP: A component-separation map. */
public class EComponentMap extends PlaEntity {

	public final Attribute MAP_OID = attribute("MAP_OID", LiteralType.LONG);
	public final Attribute COMPONENT = attribute("COMPONENT", LiteralType.STRING);

	EComponentMap() {
		super("COMPONENT_MAP");
	}

	public static EComponentMap getInstance() {
		return PLAModel.getInstance().COMPONENT_MAP;
	}
}
