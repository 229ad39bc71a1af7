/*
 * Describes the TIMELINE entity. RELEASE_NAME links it to RELEASE. TIMELINE_OID is the target of
 * the links from five sub-timelines: SCI, HK, PTG, TAI and OFF.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/** Entity TIMELINE: A time-ordered data file (TOI). The *_TIMELINE entities are sub-kinds sharing TIMELINE_OID. */
public class ETimeLine extends PlaEntity {

	public final Attribute TIMELINE_OID = attribute("TIMELINE_OID", LiteralType.LONG);
	public final Attribute TIMELINE_ID = attribute("TIMELINE_ID", LiteralType.STRING);
	/**
	 * The only column of TIMELINE that PLAModel links, to RELEASE.NAME.
	 */
	public final Attribute RELEASE_NAME = attribute("RELEASE_NAME", LiteralType.STRING);
	public final Attribute START_TIME_UTC = attribute("START_TIME_UTC", LiteralType.DATE);
	public final Attribute END_TIME_UTC = attribute("END_TIME_UTC", LiteralType.DATE);

	ETimeLine() {
		super("TIMELINE");
	}

	public static ETimeLine getInstance() {
		return PLAModel.getInstance().TIMELINE;
	}
}
