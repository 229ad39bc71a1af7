/*
 * Describes the MAP entity. MAP_OID is the target of the links from the eight *_MAP and map-detail
 * entities, and three columns link MAP to RELEASE, FREQUENCY and MAP_PERIOD. Rows are built as
 * MapTO.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;
import esac.archive.absi.interfaces.common.resultbean.IResultBeanItem;
import esac.archive.pla.common.model.transferobjects.MapTO;

/** Entity MAP: A sky map; MAP_ID is its file name. The *_MAP entities are sub-kinds sharing MAP_OID. */
public class EMap extends PlaEntity {

	public final Attribute MAP_OID = attribute("MAP_OID", LiteralType.LONG);
	public final Attribute MAP_ID = attribute("MAP_ID", LiteralType.STRING);
	public final Attribute MAP_ID_UPPER = attribute("MAP_ID_UPPER", LiteralType.STRING);
	/**
	 * Linked to RELEASE.NAME by PLAModel.
	 */
	public final Attribute RELEASE_NAME = attribute("RELEASE_NAME", LiteralType.STRING);
	/**
	 * Linked to FREQUENCY.VALUE, both as integers.
	 */
	public final Attribute FREQUENCY_VALUE = attribute("FREQUENCY_VALUE", LiteralType.INTEGER);
	/**
	 * Linked to MAP_PERIOD.NAME.
	 */
	public final Attribute MAP_PERIOD_NAME = attribute("MAP_PERIOD_NAME", LiteralType.STRING);
	public final Attribute NSIDE = attribute("NSIDE", LiteralType.INTEGER);
	public final Attribute RING_HALF = attribute("RING_HALF", LiteralType.INTEGER);
	public final Attribute LIGHT = attribute("LIGHT", LiteralType.BOOLEAN);
	public final Attribute LAST_VERSION = attribute("LAST_VERSION", LiteralType.BOOLEAN);
	public final Attribute LEGACY = attribute("LEGACY", LiteralType.BOOLEAN);

	EMap() {
		super("MAP");
	}

	public static EMap getInstance() {
		return PLAModel.getInstance().MAP;
	}

	/**
	 * Each row of MAP comes back as a MapTO, whose getters read EMap's attributes.
	 */
	@Override
	public IResultBeanItem createItem() {
		return new MapTO();
	}
}
