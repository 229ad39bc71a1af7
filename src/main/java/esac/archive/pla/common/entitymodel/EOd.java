/*
 * Describes the OD entity: an integer id and a UTC start and end date. PLAModel registers no link
 * from or to OD, so it joins with no other entity.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/** Entity OD: An operational day: OD_ID is its number. */
public class EOd extends PlaEntity {

	public final Attribute OD_ID = attribute("OD_ID", LiteralType.INTEGER);
	public final Attribute START_TIME_UTC = attribute("START_TIME_UTC", LiteralType.DATE);
	public final Attribute END_TIME_UTC = attribute("END_TIME_UTC", LiteralType.DATE);

	EOd() {
		super("OD");
	}

	public static EOd getInstance() {
		return PLAModel.getInstance().OD;
	}
}
