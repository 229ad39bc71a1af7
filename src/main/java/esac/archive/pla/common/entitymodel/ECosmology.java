/*
 * Describes the COSMOLOGY entity as a list of typed columns. Each attribute call registers its
 * column in declaration order. getInstance returns the one instance built and linked by PLAModel.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/** Entity COSMOLOGY: A cosmology product; a child has PARENT_COSMOLOGY_OID set. */
public class ECosmology extends PlaEntity {

	public final Attribute COSMOLOGY_OID = attribute("COSMOLOGY_OID", LiteralType.LONG);
	public final Attribute FILE_ID = attribute("FILE_ID", LiteralType.STRING);
	public final Attribute FILE_ID_UPPER = attribute("FILE_ID_UPPER", LiteralType.STRING);
	public final Attribute DESCRIPTION = attribute("DESCRIPTION", LiteralType.STRING);
	public final Attribute DESCRIPTION_UPPER = attribute("DESCRIPTION_UPPER", LiteralType.STRING);
	/**
	 * PLAModel registers no link for this column, so joins never follow the parent relation.
	 */
	public final Attribute PARENT_COSMOLOGY_OID = attribute("PARENT_COSMOLOGY_OID", LiteralType.LONG);
	/**
	 * This is the only column PLAModel links, to RELEASE.NAME; POSTCARD_COSMOLOGY reaches this
	 * entity through COSMOLOGY_OID.
	 */
	public final Attribute RELEASE_NAME = attribute("RELEASE_NAME", LiteralType.STRING);
	public final Attribute LEGACY = attribute("LEGACY", LiteralType.BOOLEAN);

	ECosmology() {
		super("COSMOLOGY");
	}

	public static ECosmology getInstance() {
		return PLAModel.getInstance().COSMOLOGY;
	}
}
