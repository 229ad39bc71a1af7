/*
 * Describes the SOURCE entity. PLAModel links SOURCE_LIST_OID to SOURCE_LIST, and SOURCE_OID is
 * the target of POSTCARD_SOURCE's link.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/** Entity SOURCE: A source of a catalogue (galactic coordinates in degrees). */
public class ESource extends PlaEntity {

	public final Attribute SOURCE_OID = attribute("SOURCE_OID", LiteralType.LONG);
	public final Attribute SOURCE_ID = attribute("SOURCE_ID", LiteralType.STRING);
	/**
	 * Linked to SOURCE_LIST.SOURCE_LIST_OID; joins from a source to RELEASE go through this
	 * column.
	 */
	public final Attribute SOURCE_LIST_OID = attribute("SOURCE_LIST_OID", LiteralType.LONG);
	public final Attribute GLON = attribute("GLON", LiteralType.DOUBLE);
	public final Attribute GLAT = attribute("GLAT", LiteralType.DOUBLE);
	public final Attribute FLUX = attribute("FLUX", LiteralType.DOUBLE);

	ESource() {
		super("SOURCE");
	}

	public static ESource getInstance() {
		return PLAModel.getInstance().SOURCE;
	}
}
