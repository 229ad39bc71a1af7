/*
 * Typed view of a MAP_EXTENSION row giving its map's MAP_OID and its extension index, read through
 * EMapExtension's shared attributes.
 */
package esac.archive.pla.common.model.transferobjects;

import esac.archive.pla.common.entitymodel.EMapExtension;

/** A row of MAP_EXTENSION. */
public class MapExtensionTO extends EntityTO {
	private static final long serialVersionUID = 1L;

	public Long getMapOid() {
		return longValue(EMapExtension.getInstance().MAP_OID);
	}

	public Integer getMapExtensionIndex() {
		return integer(EMapExtension.getInstance().MAP_EXTENSION_INDEX);
	}
}
