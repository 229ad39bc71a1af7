/*
 * Describes the POSTCARD_SOURCE entity. PLAModel links its SOURCE_OID to SOURCE.SOURCE_OID. That
 * reaches SOURCE_LIST and then RELEASE through SOURCE's own links.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/** Entity POSTCARD_SOURCE: The preview image of a source; FILE is relative to data.dir. */
public class EPostcardSource extends PlaEntity {

	public final Attribute POSTCARD_SOURCE_OID = attribute("POSTCARD_SOURCE_OID", LiteralType.LONG);
	/**
	 * The only linked column, pointing to SOURCE.SOURCE_OID.
	 */
	public final Attribute SOURCE_OID = attribute("SOURCE_OID", LiteralType.LONG);
	public final Attribute FILE = attribute("FILE", LiteralType.STRING);

	EPostcardSource() {
		super("POSTCARD_SOURCE");
	}

	public static EPostcardSource getInstance() {
		return PLAModel.getInstance().POSTCARD_SOURCE;
	}
}
