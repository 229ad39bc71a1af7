package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/** Entity POSTCARD_MAP: The preview image of a map; FILE is relative to data.dir. */
public class EPostcardMap extends PlaEntity {

	public final Attribute POSTCARD_MAP_OID = attribute("POSTCARD_MAP_OID", LiteralType.LONG);
	public final Attribute MAP_OID = attribute("MAP_OID", LiteralType.LONG);
	public final Attribute FILE = attribute("FILE", LiteralType.STRING);

	EPostcardMap() {
		super("POSTCARD_MAP");
	}

	public static EPostcardMap getInstance() {
		return PLAModel.getInstance().POSTCARD_MAP;
	}
}
