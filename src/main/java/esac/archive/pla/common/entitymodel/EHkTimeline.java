/*
 * Describes the HK_TIMELINE entity. Its TIMELINE_OID is linked by PLAModel to
 * TIMELINE.TIMELINE_OID, and getInstance returns the shared copy.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/** Entity HK_TIMELINE: A housekeeping timeline. */
public class EHkTimeline extends PlaEntity {

	public final Attribute TIMELINE_OID = attribute("TIMELINE_OID", LiteralType.LONG);

	EHkTimeline() {
		super("HK_TIMELINE");
	}

	public static EHkTimeline getInstance() {
		return PLAModel.getInstance().HK_TIMELINE;
	}
}
