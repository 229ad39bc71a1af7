/*
 * Describes the SOURCE_LIST entity. Its RELEASE_NAME is linked to RELEASE.NAME. Its
 * SOURCE_LIST_OID is the target of the links from SOURCE and SOURCE_LIST_ASSOCIATED_PRODUCT.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/** Entity SOURCE_LIST: A source catalogue. */
public class ESourceList extends PlaEntity {

	public final Attribute SOURCE_LIST_OID = attribute("SOURCE_LIST_OID", LiteralType.LONG);
	public final Attribute NAME = attribute("NAME", LiteralType.STRING);
	public final Attribute NAME_UPPER = attribute("NAME_UPPER", LiteralType.STRING);
	public final Attribute DESCRIPTION = attribute("DESCRIPTION", LiteralType.STRING);
	public final Attribute DESCRIPTION_UPPER = attribute("DESCRIPTION_UPPER", LiteralType.STRING);
	/**
	 * The only column of this entity that PLAModel links, to RELEASE.NAME.
	 */
	public final Attribute RELEASE_NAME = attribute("RELEASE_NAME", LiteralType.STRING);
	public final Attribute LEGACY = attribute("LEGACY", LiteralType.BOOLEAN);

	ESourceList() {
		super("SOURCE_LIST");
	}

	public static ESourceList getInstance() {
		return PLAModel.getInstance().SOURCE_LIST;
	}
}
