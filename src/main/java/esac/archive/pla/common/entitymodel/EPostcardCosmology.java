package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/** Entity POSTCARD_COSMOLOGY: The preview image of a cosmology product; FILE is relative to data.dir. */
public class EPostcardCosmology extends PlaEntity {

	public final Attribute POSTCARD_COSMOLOGY_OID = attribute("POSTCARD_COSMOLOGY_OID", LiteralType.LONG);
	public final Attribute COSMOLOGY_OID = attribute("COSMOLOGY_OID", LiteralType.LONG);
	public final Attribute FILE = attribute("FILE", LiteralType.STRING);

	EPostcardCosmology() {
		super("POSTCARD_COSMOLOGY");
	}

	public static EPostcardCosmology getInstance() {
		return PLAModel.getInstance().POSTCARD_COSMOLOGY;
	}
}
