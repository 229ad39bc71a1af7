/*
 * Describes the MAP_TYPE_KEYWORD entity. Each row ties one KEYWORD to a map through MAP_OID, which
 * PLAModel links to MAP.MAP_OID, so one map can have several rows.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/** Entity MAP_TYPE_KEYWORD: A keyword (upper case) describing a map. */
public class EMapTypeKeyword extends PlaEntity {

	public final Attribute MAP_TYPE_KEYWORD_OID = attribute("MAP_TYPE_KEYWORD_OID", LiteralType.LONG);
	public final Attribute MAP_OID = attribute("MAP_OID", LiteralType.LONG);
	public final Attribute KEYWORD = attribute("KEYWORD", LiteralType.STRING);

	EMapTypeKeyword() {
		super("MAP_TYPE_KEYWORD");
	}

	public static EMapTypeKeyword getInstance() {
		return PLAModel.getInstance().MAP_TYPE_KEYWORD;
	}
}
