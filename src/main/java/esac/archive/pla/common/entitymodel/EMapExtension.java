/*
 * Describes the MAP_EXTENSION entity. PLAModel links its MAP_OID to MAP.MAP_OID, and rows are
 * built as MapExtensionTO.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;
import esac.archive.absi.interfaces.common.resultbean.IResultBeanItem;
import esac.archive.pla.common.model.transferobjects.MapExtensionTO;

/** Entity MAP_EXTENSION: A FITS extension of a map file. */
public class EMapExtension extends PlaEntity {

	public final Attribute MAP_EXTENSION_OID = attribute("MAP_EXTENSION_OID", LiteralType.LONG);
	/**
	 * The only linked column, pointing to MAP.MAP_OID.
	 */
	public final Attribute MAP_OID = attribute("MAP_OID", LiteralType.LONG);
	public final Attribute MAP_EXTENSION_INDEX = attribute("MAP_EXTENSION_INDEX", LiteralType.INTEGER);
	public final Attribute NAME = attribute("NAME", LiteralType.STRING);

	EMapExtension() {
		super("MAP_EXTENSION");
	}

	public static EMapExtension getInstance() {
		return PLAModel.getInstance().MAP_EXTENSION;
	}

	/**
	 * MapExtensionTO exposes only MAP_OID and MAP_EXTENSION_INDEX as typed getters. The other
	 * columns stay reachable only through the generic attribute lookup.
	 */
	@Override
	public IResultBeanItem createItem() {
		return new MapExtensionTO();
	}
}
