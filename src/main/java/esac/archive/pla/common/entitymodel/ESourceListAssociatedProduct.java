/*
 * Describes the SOURCE_LIST_ASSOCIATED_PRODUCT entity. Each row ties one document to a source list
 * through SOURCE_LIST_OID, which PLAModel links to SOURCE_LIST.SOURCE_LIST_OID.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/** Entity SOURCE_LIST_ASSOCIATED_PRODUCT: A document of a source list; FILE is relative to data.dir. */
public class ESourceListAssociatedProduct extends PlaEntity {

	public final Attribute SOURCE_LIST_ASSOCIATED_PRODUCT_OID = attribute("SOURCE_LIST_ASSOCIATED_PRODUCT_OID", LiteralType.LONG);
	/**
	 * The only linked column; one source list may have several rows here.
	 */
	public final Attribute SOURCE_LIST_OID = attribute("SOURCE_LIST_OID", LiteralType.LONG);
	public final Attribute DOCUMENT_ID = attribute("DOCUMENT_ID", LiteralType.STRING);
	public final Attribute DOCUMENT_TYPE = attribute("DOCUMENT_TYPE", LiteralType.STRING);
	public final Attribute FILE = attribute("FILE", LiteralType.STRING);

	ESourceListAssociatedProduct() {
		super("SOURCE_LIST_ASSOCIATED_PRODUCT");
	}

	public static ESourceListAssociatedProduct getInstance() {
		return PLAModel.getInstance().SOURCE_LIST_ASSOCIATED_PRODUCT;
	}
}
